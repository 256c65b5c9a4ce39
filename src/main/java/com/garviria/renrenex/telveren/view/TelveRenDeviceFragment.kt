/*
 * Shows the user's collages in a staggered grid and relays what the user does there to two
 * activity-scoped view models and to analytics. onCreateView inflates the binding, then
 * onViewCreated builds the adapter and layout manager before it starts observing, since the
 * observers use both. Item lists from TelveRenDeviceViewModel feed the adapter, and an empty list
 * swaps the grid for a header layout. Adapter callbacks arrive as method references: taps go to
 * the view models, and some also log analytics events or open bottom-sheet dialogs.
 */
package com.garviria.renrenex.telveren.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.telveren.R
import collage3.MyCollageItem
import com.garviria.renrenex.telveren.viewmodel.TelveRenPagerViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenDeviceViewModel
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.isAtTop
import com.garviria.util.android.ext.delayedScrollToTop
import com.garviria.util.debug.logDebugWithTag
import com.garviria.widget.recyclerview.ItemInsetsDecoration
import app.telveren.binding.CollageListBinding
import logging.EventLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TelveRenDeviceFragment : Fragment() {
    companion object {
        private val TAG = TelveRenDeviceFragment::class.simpleName
    }

    /**
     * Assigned in onCreateView, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: CollageListBinding

    private lateinit var telveRenAdapter: TelveRenFeedAdapter

    /**
     * Stays null until setupRecyclerView runs, which is why the item observer checks it for null.
     */
    private var layoutManager: StaggeredGridLayoutManager? = null

    private val analytics: AnalyticsEvents by inject()

    private val userProperties: EventLogger by inject()

    /**
     * The activity is the owner, so this instance is shared with other fragments of the same
     * activity and outlives this fragment's view.
     */
    private val bannerViewModel: TelveRenPagerViewModel by viewModel(
        ownerProducer = { requireActivity() }
    )

    private val collagesViewModel: TelveRenDeviceViewModel by viewModel(
        ownerProducer = { requireActivity() }
    )

    /**
     * Lazy because requireContext throws while detached; the first access happens in
     * setupRecyclerView, after attachment.
     */
    private val glideRequestManager: RequestManager by lazy {
        Glide.with(requireContext())
    }

    /**
     * An empty list gives false; otherwise the result depends only on the first item, so a list
     * whose first item is not upload-related gives false whatever follows it.
     */
    private fun hasItems(feedItems: List<BannerItem>): Boolean {
        return feedItems.isNotEmpty() && feedItems[0].isUploadRelated
    }

    /**
     * An empty list is not submitted here, so the adapter keeps its previous items behind the
     * hidden grid.
     */
    private fun observeCollages() {
        collagesViewModel.uiItems.observe(viewLifecycleOwner) { items ->
            // Check if we have an empty list
            if (items.isEmpty()) {
                // Hide the RecyclerView and show the header layout
                binding.headerLayout.root.setVisibility(View.VISIBLE)
                binding.recyclerView.setVisibility(View.GONE)
            } else {
                // Show the RecyclerView and hide the header layout
                binding.headerLayout.root.setVisibility(View.GONE)
                binding.recyclerView.setVisibility(View.VISIBLE)
                // Update the adapter data
                telveRenAdapter.submitList(items)
            }
        }
    }

    private fun observeViewModel() {
        collagesViewModel.uiItems.observe(viewLifecycleOwner) { feedItems ->
            telveRenAdapter.submitList(feedItems)
            // The list jumps to the top only if it was already at the top and the new first item
            // is upload-related, so a user who has scrolled down is not moved.
            layoutManager.let { lm ->
                if (lm != null && lm.isAtTop()) {
                    if (hasItems(feedItems)) {
                        binding.recyclerView.delayedScrollToTop(this)
                    }
                }
            }
        }

        // Each id emitted here opens a preview dialog for that collage.
        collagesViewModel.deletedCollageId.observe(viewLifecycleOwner) { event ->
            showCollageDialog(event)
        }

        // The count is stored as a string user property under "user_collage_count".
        collagesViewModel.itemCountLiveData.observe(viewLifecycleOwner) { count ->
            userProperties.setUserProperty(
                "user_collage_count",
                count.toString()
            )
        }
        observeCollages()
    }

// region UI actions

    private fun onActionButtonClicked(item: MyCollageItem) {
        logDebugWithTag("On action menu clicked: $item", TAG)
        val collageId = item.id
        // The collage id is passed as the status field, converted to a string.
        analytics.showCollageOptions(
            button = "more",
            from = "my_collage",
            status = collageId.toString()
        )

        // The sheet reads the id under the "localId" key, which differs from the "id" key that
        // showCollageDialog uses.
        MyCollageActionSheet().apply {
            val bundle = Bundle().apply {
                putLong("localId", item.id)
            }
            arguments = bundle
        }.show(parentFragmentManager, TAG)
    }

    private fun onBackupNowButtonClicked() {
        analytics.backupTelveRen(
            button = "banner",
            from = "device"
        )
        // Analytics is logged before the backup status check is requested.
        bannerViewModel.checkBackupStatus()
    }

    private fun onCancelButtonClicked(item: MyCollageItem) {
        collagesViewModel.cancelBackupIfUploading(item)
    }

    private fun onCloudStorageBannerCloseButtonClicked() {
        analytics.dismissTelveRenBanner()
        // Dismissing the banner logs the event and then resets the cloud collages in the collages
        // view model.
        collagesViewModel.resetCloudCollages()
    }

    private fun onCollageClicked(item: MyCollageItem) {
        logDebugWithTag("On collage clicked: $item", TAG)
        collagesViewModel.onItemTapped(item)
    }

    private fun onCollageLongClicked(item: MyCollageItem): Boolean {
        logDebugWithTag("On collage long clicked: $item", TAG)
        // Returns the view model's answer, so that answer decides whether the long press counts as
        // handled.
        return collagesViewModel.onItemLongPressed(item)
    }

    private fun onUploadBannerCancelClicked() {
        bannerViewModel.syncCloudCollages()
    }

    private fun onUploadFailedBannerCloseClicked() {
        analytics.dismissTelveRenAlert(action = "close")
        bannerViewModel.finishBackup()
    }

    private fun onUploadFailedBannerRetryClicked() {
        analytics.dismissTelveRenAlert(action = "retry")
        bannerViewModel.startBackup()
    }

    /**
     * Uses the parent fragment manager, so the dialog is tied to this fragment's host rather than
     * to this fragment's children.
     */
    private fun showCollageDialog(collageId: Long) {
        MyCollagePreviewFragment().apply {
            arguments = Bundle().apply {
                putLong("id", collageId)
            }
        }.also { newFragment ->
            newFragment.show(parentFragmentManager, TAG)
        }
    }

    private fun setupRecyclerView() {
        // Every adapter callback is a bound method reference, so each click reaches this fragment
        // instance.
        telveRenAdapter = TelveRenFeedAdapter(
            lifecycleOwner = this,
            glideRequestManager,
            resourcerManager = ElroDor.forFragment(this),
            onCollageClicked = ::onCollageClicked,
            onCollageLongClicked = ::onCollageLongClicked,
            onActionButtonClicked = ::onActionButtonClicked,
            onCancelButtonClicked = ::onCancelButtonClicked,
            onBackupNowButtonClicked = ::onBackupNowButtonClicked,
            onCloudBannerCloseButtonClicked = ::onCloudStorageBannerCloseButtonClicked,
            onUploadBannerCancelClicked = ::onUploadBannerCancelClicked,
            onUploadFailedBannerCloseClicked = ::onUploadFailedBannerCloseClicked,
            onUploadFailedBannerRetryClicked = ::onUploadFailedBannerRetryClicked
        )

        binding.recyclerView.apply {
            // The span count comes from a resource, so it can change with the device
            // configuration.
            val spanCount = resources.getInteger(R.integer.collage_grid_span_count)
            adapter = this@TelveRenDeviceFragment.telveRenAdapter
            // Inside apply, this name is the RecyclerView's property; the qualified assignment
            // below also keeps the instance for the top-of-list check.
            layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                .also {
                    this@TelveRenDeviceFragment.layoutManager = it
                }
            // Insets of 14dp and 8dp are converted to pixels for the current display density.
            addItemDecoration(
                ItemInsetsDecoration(
                    14.dpToPx(),
                    8.dpToPx()
                )
            )
        }
    }

    // endregion UI actions

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        binding = CollageListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first, because the observers registered next use telveRenAdapter and
        // layoutManager.
        setupRecyclerView()
        observeViewModel()
    }
}
