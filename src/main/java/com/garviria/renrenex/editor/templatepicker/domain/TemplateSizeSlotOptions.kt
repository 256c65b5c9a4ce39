/*
 * Groups a visibility flag with an optional size filter and an optional photo-slot option.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter

class TemplateSizeSlotOptions(
    val show: Boolean,
    val sizeOption: SizeFilter?,
    val numberOfSlotOption: FrameOption?
)
