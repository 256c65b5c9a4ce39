package ui.bundle

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import res.TabStyle
import com.google.android.material.tabs.TabLayout

/**
 * Gives every tab present at call time a new text view as its custom view, so tabs added later
 * keep the default look. The view uses the android.R.id.text1 id, which TabLayout looks up in a
 * custom view to write the tab's text. It copies the layout's current tabTextColors, so the
 * selected state still changes the color.
 */
fun TabLayout.applyTabTextViews(context: Context) {
    (0 until tabCount)
        .mapNotNull { getTabAt(it) }
        .forEach { tab ->
            val tabTextView = AppCompatTextView(context, null, TabStyle.textViewStyle)
            tabTextView.id = android.R.id.text1

            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tabTextView.gravity = Gravity.CENTER
            tabTextView.layoutParams = layoutParams

            TextViewCompat.setTextAppearance(tabTextView, TabStyle.textAppearance)
            tabTextView.setTextColor(tabTextColors)

            tab.setCustomView(tabTextView)
        }
}
