/*
 * Shows the user's collage items as a horizontally paged, scaling carousel inside a bottom sheet
 * that opens expanded at 91% of the screen height. Items come from an activity-scoped view model.
 * Each emission goes through observeCollageItems, which refreshes the adapter, works out which
 * page matches collageId and scrolls there once. A scroll listener keeps selectedIndex in step
 * with the visible page. The action, left and right buttons read the current item id from the
 * adapter at that index before they track, open the menu or call back into the host.
 */
package com.garviria.renrenex.telveren.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.telveren.MenuIcons
import com.garviria.renrenex.telveren.TelveRenIds
import com.garviria.renrenex.telveren.viewmodel.TelveRenDeviceViewModel
import com.garviria.util.ScreenUtils
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.observeMainCompletable
import com.garviria.widget.recyclerview.ScaleLinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.telveren.binding.CollageDetailBinding
import collage3.MyCollageItem
import app.click.setDebouncedOnClickListener

class MyCollagePreviewFragment : BottomSheetDialogFragment() {
    private lateinit var binding: CollageDetailBinding
    private lateinit var telveRenAdapter: TelveRenAdapter
    private lateinit var collageLayoutManager: ScaleLinearLayoutManager
    /**
     * Page position last recorded by the scroll listener or resolved from collageId, and the index
     * that every button uses to look up the current item.
     */
    private var selectedIndex: Int = 0
    /**
     * Id of the item being acted on. It stays -1 until onCreateView reads the arguments, and taps
     * and buttons later overwrite it.
     */
    private var collageId: Long = -1
    private var collageItems: List<MyCollageItem> = emptyList()
    /**
     * True until the first item emission has scrolled to the selected page, so later emissions
     * never move the user's position.
     */
    private var pendingScroll = true

    /**
     * Resolved lazily on first use with synchronized initialization.
     */
    private val analyticsTracker: AnalyticsEvents by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * Shared with the host activity, so the item list outlives this sheet.
     */
    private val viewModel: TelveRenDeviceViewModel by activityViewModel()

    private val disposables = CompositeDisposable()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Fires on every scroll state change, not only when scrolling settles, but tracks a
            // swipe only when the first visible page actually differs from the recorded one.
            if (selectedIndex != findFirstVisiblePosition()) {
                analyticsTracker.swipeCollagePreview()
                selectedIndex = findFirstVisiblePosition()
            }
        }
    }

    private fun scrollToTopDelayed() {
        // The 300 ms delay lets the newly submitted list lay out before jumping to position 0. The
        // subscription is held in disposables so onDestroyView can cancel it.
        Completable.complete()
            .delay(300, TimeUnit.MILLISECONDS)
            .observeMainCompletable()
            .subscribe {
                scrollToTop()
            }.addTo(disposables)
    }

    private fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
    }

    companion object {
        val TAG = MyCollagePreviewFragment::class.simpleName
    }

    /**
     * This is null when the host context does not implement TelveRenView. In that case taps only
     * produce tracking.
     */
    private fun getCallback(): TelveRenView? =
        context as? TelveRenView

    private fun findFirstVisiblePosition(): Int {
        return collageLayoutManager.findFirstVisibleItemPosition()
    }

    // ================================================================
    // region: Check if new items added to the collage items
    // ================================================================
    private fun isItemCountGrowing(newMyCollageItems: List<MyCollageItem>): Boolean {
        // Returns false on the first emission, while the old list is still empty, so the initial
        // load never triggers the scroll to top. For example, going from 3 to 4 items returns
        // true, while going from 0 to 5 returns false.
        return collageItems.isNotEmpty() && collageItems.size < newMyCollageItems.size
    }

    // ================================================================
    // region: Track on user tapping collage items
    // ================================================================
    private fun trackItemSelection(item: MyCollageItem, tap: String) {
        item.collageDetail.label
            .also { analyticsTracker.editTelveRen(tap, it) }
    }

    // ================================================================
    // region: Observing collage items
    // ================================================================
    private fun observeCollageItems() {
        viewModel.items.observe(viewLifecycleOwner) { newMyCollageItems ->
            if (isItemCountGrowing(newMyCollageItems)) {
                // The growth check has to run before collageItems is replaced, because it compares
                // the old list against the new one.
                scrollToTopDelayed()
            }
            collageItems = newMyCollageItems

            // Dismissal is only requested here, and the rest of this block still runs with the
            // empty list.
            if (newMyCollageItems.isEmpty()) dismiss()

            telveRenAdapter.submitList(newMyCollageItems)

            //Check if newMyCollageItems has an item to currently loaded collageId to match
            val collageLocalIds = newMyCollageItems.map { it.id }
            if (!collageLocalIds.contains(collageId)) {
                // If collageId is absent, the index falls back to the current page. The loop below
                // overrides it whenever an id does match.
                selectedIndex =
                    findFirstVisiblePosition() //fall back to the currently visible position
            }

            newMyCollageItems.forEachIndexed { i, item ->
                if (item.id == (collageId)) {
                    selectedIndex = i
                }
            }

            if (pendingScroll) {
                // This runs only once per view, on the first emission.
                binding.recyclerView.scrollToPosition(selectedIndex)
                pendingScroll = false
            }

        }
    }

    // ================================================================
    // region: Attaching for configuring the bottom sheet layout
    // ================================================================

    private fun onDialogShown(di: DialogInterface) {
        configureBottomSheet(di as BottomSheetDialog)
    }

    // ================================================================
    // region: Tapping collage items
    // ================================================================
    private fun handleItemTap(item: MyCollageItem, tapFrom: String) {
        // Dimmed items ignore taps completely, with no tracking and no callback.
        if (item.collageStatus.requiresDim) return

        trackItemSelection(item, tapFrom)
        selectCollage(item)
    }

    //Option menu for My Collage item
    private fun showActionMenu() {
        logDebugWithTag("Open action menu with item: $collageId", TAG)
        val bottomSheet = MyCollageActionSheet().apply {
            arguments = Bundle().apply {
                // The id is passed under the key "localId", which differs from the "id" key this
                // fragment reads from its own arguments.
                putLong("localId", collageId)
            }

        }
        bottomSheet.show(parentFragmentManager, TAG)
    }

    private fun selectCollage(item: MyCollageItem) {
        // The id is taken from the tapped item, so it matches the item used for the open-or-share
        // decision rather than the id from the arguments.
        collageId = item.id
        if (item.collageDetail == MyCollageItem.CollageDetail.DeviceOnly)
            getCallback()?.onCollageShared(collageId)
        else
            getCallback()?.onCollageOpened(collageId)
    }

    // ================================================================
    // region: Configuring look for bottom sheet
    // ================================================================

    private fun configureBottomSheet(bottomSheetDialog: BottomSheetDialog) {
        // size the sheet to 91% of the screen height and open it expanded
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(TelveRenIds.bottomSheet)
        // Throws if the dialog has no view with TelveRenIds.bottomSheet.
        val sheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        with(bottomSheet.layoutParams) {
            // For example, a screen height of 2000 px gives a sheet height of 1820 px.
            this?.height = (ScreenUtils.getScreenHeight() * 0.91).toInt()
        }
        // Assigning the params back makes the view apply the changed height.
        bottomSheet.layoutParams = bottomSheet.layoutParams
        bottomSheet.setBackgroundResource(MenuIcons.sheetBackground)
        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        sheetBehavior.isFitToContents = true
    }

    // ================================================================
    // region: Fragment View logic
    // ================================================================
    /**
     * region Initialize the scaling recycler view for collage preview
     */
    private fun setupViews() {
        // recyclerview setup
        val recyclerView = binding.recyclerView
        val glideRequest = Glide.with(this@MyCollagePreviewFragment)
        // Snaps the carousel so one page settles per fling, which keeps the first visible position
        // meaningful as the selected item.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        collageLayoutManager = ScaleLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = collageLayoutManager

        telveRenAdapter = TelveRenAdapter(viewLifecycleOwner, glideRequest) { collageItem ->
            handleItemTap(collageItem, "collage")
        }
        recyclerView.adapter = telveRenAdapter
        recyclerView.addOnScrollListener(scrollListener)

        // setup icon action listeners
        binding.actionButton.setDebouncedOnClickListener {
            // Each button reads the id at selectedIndex at the moment it is clicked, so it acts on
            // the page last recorded by the scroll listener or the observer.
            collageId = telveRenAdapter.getItemId(selectedIndex)
            analyticsTracker.showCollageOptions(
                "more",
                "collage_preview",
                viewModel.findItemById(collageId)?.collageDetail?.label ?: "",
            )
            showActionMenu()
        }

        binding.leftImage.setDebouncedOnClickListener {
            collageId = telveRenAdapter.getItemId(selectedIndex)
            val currentItem = viewModel.findItemById(collageId)
            if (currentItem != null)
                // Goes through handleItemTap, so dimmed items are ignored here too, and this click
                // is tracked with the tap source "edit".
                handleItemTap(currentItem, "edit")
            else
                logDebugWithTag("currentCollageItem is null", TAG)
        }

        binding.rightImage.setDebouncedOnClickListener {
            collageId = telveRenAdapter.getItemId(selectedIndex)
            // Only the host callback is notified. Without a TelveRenView host, nothing happens.
            getCallback()?.onCollageDeleted(collageId)
        }
    }

    // ================================================================
    // region: Override Fragment lifecycle methods
    // ================================================================
    // Life cycle methods

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = CollageDetailBinding.inflate(inflater, container, false)

        // This is null only when there is no arguments bundle. A bundle without the key yields 0
        // rather than null.
        val id = arguments?.getLong("id")
        if (id != null) {
            collageId = id
        } else {
            logDebugWithTag("collageId is null: $collageId", TAG)
            // Setup below still runs after dismissal is requested.
            dismiss()
        }

        // The views must exist before observing, because the observer uses the adapter, the layout
        // manager and the binding.
        setupViews()
        observeCollageItems()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any pending delayed scroll so it cannot touch the binding after the view is
        // gone.
        disposables.clear()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        // Sheet configuration waits for the show event, when the dialog's bottom sheet view can be
        // found.
        bottomSheetDialog.setOnShowListener { d -> onDialogShown(d) }
        return bottomSheetDialog
    }
}
