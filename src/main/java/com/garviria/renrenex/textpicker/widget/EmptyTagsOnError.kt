/*
 * Error fallback that ignores the throwable and returns no tags.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontTag

object EmptyTagsOnError : (Throwable) -> List<FontTag> {
    override fun invoke(error: Throwable) = emptyList<FontTag>()
}
