package com.garviria.renrenex

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import com.garviria.renrenex.repo.SearchRepository
import com.garviria.renrenex.repo.SearchRepository.SearchSuggestionType
import com.garviria.util.ServiceLocator

/**
 * Keyword suggestions for the web search: query(uri, null, null, arrayOf(text), null) answers the
 * back end's suggestions for the text, as rows of SUGGEST_COLUMN_TEXT_1. [IMAGE_URI] asks for
 * photo suggestions, [BACKGROUND_URI] for background ones. A failed request answers no rows.
 */
class MySuggestionProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val type = if (uri == BACKGROUND_URI) SearchSuggestionType.BACKGROUND else SearchSuggestionType.IMAGE
        val suggestions = ServiceLocator.get<SearchRepository>()
            .searchSuggestions(selectionArgs!![0], type)
            .onErrorReturnItem(emptyList())
            .blockingGet()
        val cursor = MatrixCursor(arrayOf(BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1))
        suggestions.forEachIndexed { i, text -> cursor.addRow(arrayOf<Any>(i, text)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        private const val AUTHORITY = "com.garviria.renrenex.google_beta.MySuggestionProvider"

        /** Photo suggestions. */
        @JvmField
        val IMAGE_URI: Uri = Uri.parse("content://$AUTHORITY/image")

        /** Background suggestions. */
        @JvmField
        val BACKGROUND_URI: Uri = Uri.parse("content://$AUTHORITY/background")
    }
}
