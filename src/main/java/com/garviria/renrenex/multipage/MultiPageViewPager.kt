/*
 * A RecyclerView whose pages snap to the center through CenterSnapHelper. The helper is attached
 * in the three-argument constructor, which the two-argument one delegates to.
 */
package com.garviria.renrenex.multipage

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.garviria.widget.recyclerview.CenterSnapHelper

class MultiPageViewPager : RecyclerView {
    private val pageHelper = CenterSnapHelper()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        pageHelper.attachToRecyclerView(this)
    }

    /**
     * Routes through the helper's scrollToSnapPosition instead of RecyclerView's default scroll,
     * and does nothing while no layoutManager is set.
     */
    override fun smoothScrollToPosition(position: Int) {
        layoutManager?.let { layoutManager ->
            pageHelper.scrollToSnapPosition(layoutManager, position)
        }
    }
}
