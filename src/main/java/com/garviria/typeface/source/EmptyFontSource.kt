/*
 * A FontSource with no fonts: every list it emits is empty and onTagChanged does nothing, so a
 * lookup by ID or name only ever searches an empty list.
 */
package com.garviria.typeface.source

import fonts.Font
import io.reactivex.Maybe
import io.reactivex.Observable

class EmptyFontSource : FontSource {
    override fun onTagChanged(tagId: Long?) {
        // do nothing
    }

    override fun getFontsByTag(tagId: Long) = Observable.just(listOf<Font>())
    override fun getFontByIdOrName(fontId: String?, fontName: String?) =
            getFonts().firstOrError().flatMapMaybe {
                val font = it.firstOrNull { it.productId == fontId || it.name == fontName }
                Maybe.just<Font>(font)
            }

    override fun getFonts() = Observable.just(listOf<Font>())

}
