/*
 * Reapplies the toolbar font each time the title is set, by finding the child text views whose
 * text equals the title.
 */
package com.garviria.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.garviria.renrenex.google_beta.R

/** Toolbar whose title is drawn in the app's font (res/font/toolbar_font). */
open class CustomFontToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        applyFont()
    }

    private fun applyFont() {
        // With no font loaded, titles keep their current typeface.
        val typeface = ResourcesCompat.getFont(context, R.font.toolbar_font) ?: return
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Matched by text, so any other child text view showing the same text also gets the
            // font.
            if (child is android.widget.TextView && child.text == title) child.typeface = typeface
        }
    }
}
