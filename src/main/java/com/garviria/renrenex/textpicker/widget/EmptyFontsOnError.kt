/*
 * Error fallback that ignores the throwable and yields an empty font list.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object EmptyFontsOnError : (Throwable) -> List<FontWithBundleStatus> {
    override fun invoke(error: Throwable) = emptyList<FontWithBundleStatus>()
}
