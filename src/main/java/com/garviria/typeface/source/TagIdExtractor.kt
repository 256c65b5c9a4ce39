/*
 * Maps a list of font tags to their ids, keeping their order and any duplicates.
 */
package com.garviria.typeface.source

import fonts.FontTag

internal object TagIdExtractor: Function1<List<FontTag>, List<Long>> {
    override fun invoke(it: List<FontTag>): List<Long> {
        return it.map { tag ->
            tag.id
        }
    }

}
