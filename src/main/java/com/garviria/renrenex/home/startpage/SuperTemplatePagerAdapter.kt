/*
 * Feeds a tab pager one StartPageFragment per sub-template category, with the category name as the
 * tab title.
 */
package com.garviria.renrenex.home.startpage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.d0_2
import template.category.SubTemplateCategory
import java.util.ArrayList

class SuperTemplatePagerAdapter(fm: FragmentManager, behavior: Int = 0) :
    d0_2(fm, behavior) {

    private val categories = ArrayList<SubTemplateCategory>()

    override fun a(position: Int): Fragment {
        return StartPageFragment.newInstance(categories[position].id)
    }

    /**
     * Copies the list into its own store, so later changes to the caller's list are not seen, then
     * tells the pager to refresh.
     */
    fun setCategories(subTemplateCategories: List<SubTemplateCategory>) {
        categories.clear()
        categories.addAll(subTemplateCategories)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }
}
