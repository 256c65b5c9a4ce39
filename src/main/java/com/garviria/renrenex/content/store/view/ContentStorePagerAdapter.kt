/*
 * Feeds a ViewPager2 from a list of tabs, each pairing a title with a fragment built beforehand.
 * The adapter records the position at which the stickers, background and my-item tabs were added,
 * so callers can map between positions and ContentStoreTab values. Tabs are only ever appended:
 * each add records the current size as that tab's index and then notifies the adapter.
 */
package com.garviria.renrenex.content.store.view

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import resources.R
import java.util.ArrayList

class ContentStorePagerAdapter(
    private val context: Context,
    fragment: FragmentManager,
    lifeCycle: Lifecycle
) :
    FragmentStateAdapter(fragment, lifeCycle) {

    data class TabInfo(val title: String, val fragment: Fragment)

    private val tabs = ArrayList<TabInfo>()
    /**
     * -1 means the tab was never added: indexOfTab then returns -1, and getTabAt never matches it
     * for a real position.
     */
    private var stickersIndex = -1
    private var backgroundIndex = -1
    private var myItemIndex = -1

    private fun addTab(title: String, fragment: Fragment) {
        tabs.add(TabInfo(title, fragment))
        this.notifyDataSetChanged()
    }

    override fun getItemCount() = tabs.size

    /**
     * Hands back the stored instance rather than building a new fragment.
     */
    override fun createFragment(position: Int) = tabs[position].fragment

    /**
     * Example: stickers then background added gives 0 to STICKERS, 1 to BACKGROUND and 2 or beyond
     * to NON.
     */
    fun getTabAt(index: Int): ContentStoreTab {
        return when (index) {
            stickersIndex -> ContentStoreTab.STICKERS
            backgroundIndex -> ContentStoreTab.BACKGROUND
            myItemIndex -> ContentStoreTab.MY_ITEM
            else -> ContentStoreTab.NON
        }
    }

    fun indexOfTab(contentStoreTab: ContentStoreTab): Int {
        return when (contentStoreTab) {
            ContentStoreTab.STICKERS -> stickersIndex
            ContentStoreTab.BACKGROUND -> backgroundIndex
            ContentStoreTab.MY_ITEM -> myItemIndex
            // NON maps to the first position.
            ContentStoreTab.NON -> 0
        }
    }

    fun getTitleAt(index: Int): String {
        return tabs[index].title
    }

    fun addBackgroundTab(fragment: Fragment) {
        // The index is taken before adding, so it equals the new tab's position.
        backgroundIndex = tabs.size
        addTab(context.getString(R.string.background_tab), fragment)
    }

    fun addMyItemTab(fragment: Fragment) {
        myItemIndex = tabs.size
        addTab(context.getString(R.string.my_item_tab), fragment)
    }

    fun addStickersTab(fragment: Fragment) {
        stickersIndex = tabs.size
        addTab(context.getString(R.string.stickers_tab), fragment)
    }
}
