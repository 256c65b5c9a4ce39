/*
 * Supplies one ViewPager2 page per ContentSegment value, building each page's fragment from the
 * segment at the same position.
 */
package com.garviria.renrenex.ui.search.content

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ContentPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = ContentSegment.entries.size

    /**
     * Positions follow the enum's declaration order, so reordering the entries reorders the pages.
     */
    override fun createFragment(position: Int): Fragment =
        ContentSegment.entries[position].createFragment()
}
