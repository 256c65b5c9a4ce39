package com.garviria.typeface.source

import fonts.FontTag
import io.reactivex.Single

/**
 * The tags the font picker shows as tabs.
 */
interface FontTagSource {
    fun getFontTags(): Single<List<FontTag>>
}
