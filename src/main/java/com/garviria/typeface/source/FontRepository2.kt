/*
 * Declares the font repository contract: tag lookup and removal, font lists as Rx streams,
 * typeface loading, font name alias resolution, single-font lookup, and downloading a remote font,
 * which reports a Boolean result.
 */
package com.garviria.typeface.source

import android.graphics.Typeface
import fonts.FontTag
import fonts.FontViewModel
import fonts.RemoteFontViewModel
import io.reactivex.Observable
import io.reactivex.Single

interface FontRepository2 {

    fun getTags(): Single<List<FontTag>>

    fun removeTag(tagId: Long?)

    fun getAllFonts(): Observable<List<FontViewModel>>

    fun getTypeface(fontName: String): Single<Typeface>

    fun resolveFontName(name: String): String

    fun getFont(fontName: String): Single<FontViewModel>

    fun getFontsByTag(tagId: Long): Observable<List<FontViewModel>>

    fun downloadFont(fontViewModel: RemoteFontViewModel): Single<Boolean>

}
