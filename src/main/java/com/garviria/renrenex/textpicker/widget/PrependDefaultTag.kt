/*
 * Puts the ALL tag before the remote tags, e.g. [A] gives [ALL, A].
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontTag

object PrependDefaultTag : (List<FontTag>) -> List<FontTag> {
    override fun invoke(remoteTags: List<FontTag>) = listOf(FontTag.ALL) + remoteTags
}
