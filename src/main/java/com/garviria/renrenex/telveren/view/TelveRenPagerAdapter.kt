package com.garviria.renrenex.telveren.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class TelveRenPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
        // Position maps to a tab by enum order, so reordering TelveRenTab reorders the pages. A
        // position past the last tab throws.
        return TelveRenTab.values()[position].createFragment()
    }

    override fun getItemCount(): Int {
        return TelveRenTab.values().size
    }
}
