/*
 * Error fallback that ignores the throwable and yields an empty tag-to-fonts map.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object EmptyFontMapOnError : (Throwable) -> Map<Long, List<FontWithBundleStatus>> {
    override fun invoke(error: Throwable) = emptyMap<Long, List<FontWithBundleStatus>>()
}
