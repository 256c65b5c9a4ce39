/*
 * Serves one preview fragment per BundleUiModel, passing the bundle's title as its bundle ID along
 * with the entry point and list source given at construction. Only the current page's fragment is
 * resumed. setBundles replaces the whole list.
 */
package zenmelix

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.store.BundleUiModel
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewFragment
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewFragment

/**
 * Adapter for the view pager that shows a preview fragment for each bundle,
 * chosen by the bundle type.
 */
class BundlePagerAdapter(
    fm: FragmentManager,
    private val appFrom: EntryPoint,
    private val storeFrom: ListSource
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Owned copy of the bundles, so changes to the caller's list do not reach the pager.
     */
    private var bundles = mutableListOf<BundleUiModel>()

    override fun getCount(): Int = bundles.size

    override fun getItem(position: Int): Fragment {
        val bundle = bundles[position]
        // Because its value is returned, this when must cover every BundleType, so a new type
        // needs a branch here.
        return when (bundle.bundleInfo) {
            BundleType.Background -> {
                BackgroundBundlePreviewFragment.newInstance(
                    bundle.title,
                    appFrom,
                    storeFrom
                )
            }
            BundleType.Sticker -> {
                StickerBundlePreviewFragment.newInstance(
                    bundle.title,
                    appFrom,
                    storeFrom
                )
            }
        }
    }

    /**
     * Clears and refills the list, then notifies the pager so getCount reflects the new size.
     */
    fun setBundles(bundles: List<BundleUiModel>) {
        this.bundles.clear()
        this.bundles.addAll(bundles)
        notifyDataSetChanged()
    }
}
