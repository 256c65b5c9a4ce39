/*
 * Shows the store's bundle list for the entry point the fragment was created with, rendering the
 * bundle results through an item controller and turning clicks into product selection or bundle
 * detail. The entry point is kept as an enum ordinal in the arguments, and flags derived from it
 * are passed to the activity-scoped StoreBundleViewModel. While watermarking is enabled, bundle
 * clicks do nothing, and the progress dialog shows only on the My Item tab. Download progress
 * moves the dialog, and each progress message replaces any toast still showing.
 */
package com.garviria.renrenex.content.store.view.list

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import app.eltanix.BundleSelectionViewModel
import app.eltanix.StoreBundleViewModel
import app.extras.FragmentIntArgument
import app.store.StoreBundle

import storeui.ViewIds

import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.content.store.view.list.myitembundle.MyItemBundleViewController
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleItemHolder
import com.garviria.renrenex.content.store.view.list.stickerbundle.StickerBundleModel
import com.garviria.renrenex.content.store.view.ContentStoreTab
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.rxutil.observeMainObservable

import io.reactivex.rxkotlin.addTo

import viewmodel.ExportViewModel

import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class BundleListFragment : BaseStoreListFragment() {

    companion object {
        const val ARG_APP_FROM = "arg_app_from"

        fun newInstance(
            appLevelFrom: EntryPoint
        ): BundleListFragment {
            return BundleListFragment().apply {
                arguments = Bundle().apply {
                    // Only the ordinal is stored, and appFrom maps it back by position in
                    // EntryPoint.entries, so reordering the enum constants changes which entry
                    // point a saved argument means.
                    putInt(ARG_APP_FROM, appLevelFrom.ordinal)
                }
            }
        }
    }

    /**
     * With no argument, this falls back to UnDefined's ordinal.
     */
    private val appFromOrdinal: Int by FragmentIntArgument(
        ARG_APP_FROM, EntryPoint.UnDefined.ordinal
    )

    private val appFrom
        get() = EntryPoint.entries[appFromOrdinal]

    private val isNotFree get() = !appFrom.isPickerOrSearch()

    private val isStickerPicker get() = appFrom == EntryPoint.StickerPicker

    /**
     * True when the entry point is not a picker or search, and also always for the sticker picker.
     */
    private val isStickerOrNotFree: Boolean
        get() = isNotFree || (appFrom == EntryPoint.StickerPicker)

    /**
     * Koin passes these flags by position, so their order matters; because the view model is
     * activity-scoped, they apply only when it is first created for the activity.
     */
    private val itemListViewModel by activityViewModel<StoreBundleViewModel> {
        parametersOf(
            isStickerOrNotFree,
            isNotFree,
            isStickerPicker,
        )
    }

    private val downloadViewModel by activityViewModel<ExportViewModel>()

    private val myItemViewModel: BundleSelectionViewModel by activityViewModel()

    private var toast: Toast? = null

    /**
     * This cast holds only while createController returns a MyItemBundleViewController.
     */
    private val myItemController: MyItemBundleViewController
        get() = controller as MyItemBundleViewController

    override fun createController() =
        MyItemBundleViewController(
            ElroDor.forActivity(requireActivity()),
            createStickerClickHandler(),
            createBackgroundClickHandler(),
            createOnClickListener()
        )

    private fun createBackgroundClickHandler(): OnModelClickListener<BackgroundBundleItem, BundleHolder> {
        return OnModelClickListener { model, _, view, _ ->
            if (downloadViewModel.watermarkEnabled.value == true)
                return@OnModelClickListener

            val title: String = model.bundleUIModel.title
            val bundle: StoreBundle = model.bundleUIModel.storeBundle

            // A tap on the product button selects the product by title; a tap anywhere else on the
            // item opens the bundle's detail.
            if (view.id == ViewIds.productButton) {
                storeItemViewModel.selectProduct(title, appLevelFrom = appFrom)
            } else {
                storeItemViewModel.emitBundleDetail(bundle)
            }
        }
    }

    private fun createStickerClickHandler(): OnModelClickListener<StickerBundleModel, StickerBundleItemHolder> {
        return OnModelClickListener { model, _, _, _ ->
            if (downloadViewModel.watermarkEnabled.value == true)
                return@OnModelClickListener

            storeItemViewModel.emitBundleDetail(model.bundleUIModel.storeBundle)
        }
    }

    private fun createOnClickListener(): View.OnClickListener {
        return View.OnClickListener {
            myItemViewModel.notifyBackgroundChanged()
        }
    }

    override fun observeData() {
        // Each emission replaces the controller's whole data set, and observing on the view
        // lifecycle stops updates once the view is destroyed.
        itemListViewModel.results.observe(viewLifecycleOwner) { list ->
            myItemController.setData(list, false)
        }
    }

    override fun observeNoInternet() {
        super.observeNoInternet()

        MediatorLiveData<Boolean>().apply {
            // Typed as Observer<Any> so one observer can serve sources of different value types;
            // either source changing re-evaluates the indicator.
            val onBgChange = Observer<Any> {
                updateDownloadingIndicator()
            }
            addSource(storeViewModel.tabState, onBgChange)
            addSource(downloadViewModel.watermarkEnabled, onBgChange)
        }.observe(viewLifecycleOwner) {
            // An active observer keeps the mediator's sources subscribed
        }

        downloadViewModel.progress.observe(viewLifecycleOwner) {
            // Null progress values leave the dialog unchanged.
            if (it != null) binding.progressDialog.setProgress(it)
        }

        // The subscription goes into disposables, so it ends when they are cleared.
        downloadViewModel.progressSubject
            .observeMainObservable()
            .subscribe {
                // Cancelling the previous toast makes rapid messages replace one another instead
                // of queueing.
                toast?.cancel()
                toast = Toast.makeText(activity, it!!, Toast.LENGTH_SHORT).apply { show() }
            }
            .addTo(disposables)
    }

    private fun updateDownloadingIndicator() {
        // Both conditions must hold: for example, the MY_ITEM tab with a null watermark value
        // gives GONE.
        binding.progressDialog.visibility = when (storeViewModel.tabState.value == ContentStoreTab.MY_ITEM &&
                downloadViewModel.watermarkEnabled.value == true) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }
}
