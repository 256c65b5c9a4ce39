/*
 * Contract for font providers: a tag-change hook, font lists overall or by tag, and lookup by
 * optional ID or name.
 */
package com.garviria.typeface.source

import fonts.Font
import io.reactivex.Maybe
import io.reactivex.Observable

interface FontSource {
    fun onTagChanged(tagId: Long?)

    fun getFontsByTag(tagId: Long): Observable<List<Font>>

    fun getFontByIdOrName(fontId: String? = null, fontName: String? = null): Maybe<Font>

    fun getFonts(): Observable<List<Font>>
}
