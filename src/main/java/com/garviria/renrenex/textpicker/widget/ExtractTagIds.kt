/*
 * Maps tags to their ids, one id per tag, in the same order.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontTag

object ExtractTagIds : (List<FontTag>) -> List<Long> {
    override fun invoke(tags: List<FontTag>) = tags.map { it.id }
}
