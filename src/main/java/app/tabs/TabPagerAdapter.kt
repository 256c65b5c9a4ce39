/*
 * Backs a pager with a growable list of tab entries, each naming a fragment class, optional
 * arguments, a title and a tag. addTab appends an entry and notifies the pager. getItem creates a
 * fragment from the stored class name and arguments when the pager asks for that position. Tags
 * and a "type" argument let callers map positions to their own identifiers.
 */
package app.tabs

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter @JvmOverloads constructor(

    private val context: Context,

    fragmentManager: FragmentManager,

    behavior: Int = FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT

) : FragmentPagerAdapter(fragmentManager, behavior) {

    /**
     * Insertion order is page order, and only addTab changes this list.
     */
    private val tabs = mutableListOf<TabEntry>()

    constructor(activity: AppCompatActivity, behavior: Int)
            : this(activity, activity.supportFragmentManager, behavior)

    override fun getItem(position: Int): Fragment {
        val tab = this.tabs[position]
        return Fragment.instantiate(context, tab.fragmentName, tab.args)
    }

    fun addTab(title: String, fragmentName: String, args: Bundle?, tag: String) {
        val tab = TabEntry(title, fragmentName, args, tag)
        tabs.add(tab)
        notifyDataSetChanged()
    }

    fun addTab(title: String, fragmentName: String, tag: String) {
        addTab(title, fragmentName, null, tag)
    }

    /**
     * An unknown tag yields 0, which is the first tab's position, not -1.
     */
    fun indexOfTag(tag: String): Int {
        var i = 0
        for (tabEntry in tabs) {
            if (tabEntry.tag == tag) {
                return i
            }
            i++
        }
        return 0
    }

    fun getTagAt(position: Int): String {
        return this.tabs[position].tag
    }

    /**
     * Returns -1 for any position outside 0 until size, a tab with null args, or args without an
     * int "type"; with two tabs, position 2 gives -1.
     */
    fun getTabType(position: Int): Int {
        if (position < 0) return -1
        if (tabs.size == 0) return -1
        if (position >= tabs.size) return -1
        val args = this.tabs[position].args ?: return -1
        return args.getInt("type", -1)
    }

    // Override Methods

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return this.tabs[position].title
    }

    // Internals

    class TabEntry(

        val title: String,

        val fragmentName: String,

        val args: Bundle?,

        val tag: String

    )

    // Companion

    companion object {

    }

}
