/*
 * Opens a preview of the user's own bundles, either as a plain list or as search results, and
 * hands the chosen items back to the caller. The two factory methods build launch intents that
 * differ in use case, origin and whether a search term is stored, while the base class's
 * putArguments carries the shared extras. Koin builds the view model from the initial bundle id,
 * the two entrance flags and the search term. Confirmed selections return as an OK result before
 * the activity closes.
 */
package com.garviria.android.lib.content.store.view.preview.myitem

import android.app.Activity
import android.content.Context
import android.content.Intent

import garviria.android.renrenex.bundle.model.BundleItem

import com.garviria.android.lib.content.store.domain.UseCase
import com.garviria.android.lib.content.store.domain.preview.BundlePreviewViewModel
import com.garviria.android.lib.content.store.domain.preview.MyItemsPreviewViewModel
import com.garviria.android.lib.content.store.model.Bundle
import com.garviria.android.lib.content.store.model.BundleType
import com.garviria.android.lib.content.store.view.Entrance
import com.garviria.android.lib.content.store.view.preview.BaseBundlePreviewActivity
import com.garviria.util.toArrayList
import com.garviria.widget.delegate.Argument
import com.renrenex.analytics.AppLevelFrom
import com.renrenex.analytics.BundleListSource
import com.renrenex.util.closeActivity

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MyItemBundlePreviewActivity : BaseBundlePreviewActivity() {
    companion object {
        fun createIntent(
            context: Context,
            appLevelFrom: AppLevelFrom,
            entrance: Int,
            maxSelection: Int,
            bundleId: String
        ): Intent {
            val intent = Intent(context, MyItemBundlePreviewActivity::class.java)
            // entrance must be a valid Entrance ordinal, because any value outside the enum's
            // range throws ArrayIndexOutOfBoundsException here.
            val entranceObj = Entrance.values()[entrance]

            BaseBundlePreviewActivity.putArguments(
                intent = intent,
                from = appLevelFrom,
                listSource = BundleListSource.MyItemList,
                entrance = entranceObj,
                initialSelectedBundleId = bundleId,
                useCase = UseCase.MyItem,
                instanceId = null,
                maxSelection = maxSelection

            )

            return intent
        }

        fun createSearchIntent(
            context: Context,
            entrance: Int,
            maxSelection: Int,
            bundleId: String,
            searchTerm: String
        ): Intent {
            val intent = Intent(context, MyItemBundlePreviewActivity::class.java)
            // Read back by the searchTerm delegate, which uses the same extra key
            intent.putExtra("clear_selection_when_leave", searchTerm)

            val entranceObj = Entrance.values()[entrance]
            // Search intents always record HomePage as the origin and SearchedBundles as the use
            // case. The list source stays MyItemList here, but trackBundleView switches to Search
            // based on the use case.
            BaseBundlePreviewActivity.putArguments(
                intent = intent,
                from = AppLevelFrom.HomePage,
                listSource = BundleListSource.MyItemList,
                entrance = entranceObj,
                initialSelectedBundleId = bundleId,
                useCase = UseCase.SearchedBundles,
                instanceId = null,
                maxSelection = maxSelection

            )

            return intent

        }
    }

    /**
     * Falls back to an empty string when the extra is absent, as it is for intents built by
     * createIntent.
     */
    private val searchTerm: String by Argument("clear_selection_when_leave", "")

    //viewModel
    private val myItemsPreviewViewModel: MyItemsPreviewViewModel by viewModel {
        // These parameters are positional, so their order must match the view model's definition.
        // The two flags are always opposite: an entrance equal to COLLAGE_EDITOR's ordinal gives
        // false and then true.
        parametersOf(
            initialSelectedBundleId,
            isNotDrasaLor,
            isDrasaLor,
            searchTerm
        )
    }
    /**
     * Returns the same lazily created instance, so the base class's first access is what triggers
     * Koin creation.
     */
    override val bundlePreviewViewModel: BundlePreviewViewModel get() = myItemsPreviewViewModel
    private val isNotDrasaLor: Boolean get() = entrance != Entrance.COLLAGE_EDITOR.ordinal
    private val isDrasaLor: Boolean get() = entrance == Entrance.COLLAGE_EDITOR.ordinal

    override fun trackBundleView(bundle: Bundle, from: String) {
        // useCase holds the enum's name as a string, so it is compared with
        // UseCase.SearchedBundles.name rather than with the enum value.
        val listSource = if (useCase == UseCase.SearchedBundles.name)
            BundleListSource.Search.value
        else
            BundleListSource.MyItemList.value

        eventSender.sendBundleOrResourceView(
            listSource,
            bundle.resourceInfo,
            bundle.path,
            bundle.type.name.toLowerCase()
        )
    }


    override fun onSelectionConfirmed(items: List<BundleItem>) {
        // putParcelableArrayListExtra takes only an ArrayList of Parcelable values, so the list is
        // converted first.
        val result = Intent().putParcelableArrayListExtra("result_selected_items", items.toArrayList())
        setResult(Activity.RESULT_OK, result)
        // The result is set before closing so the caller receives RESULT_OK together with the
        // items.
        closeActivity(this)
    }

    override fun onBundlesLoaded(bundles: List<Bundle>) {
        // Only sticker bundles are kept, and each entry is one bundle's resource list. For
        // example, three bundles with one sticker among them yield a single-element list.
        stickerBundlePreviewViewModel.pageResources.value =
            bundles.filter { it.type == BundleType.Sticker }.map { it.resourceList }
    }
}
