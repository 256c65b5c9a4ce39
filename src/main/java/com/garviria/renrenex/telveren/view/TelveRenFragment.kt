/*
 * Shows the user's cloud collages in a staggered grid and switches among state views (collage
 * list, side prompt, footer, header and upload-failed banner) according to the alert type that
 * TelveRenCloudViewModel publishes. onCreateView inflates the binding. onViewCreated then builds
 * the adapter and grid in setupViews, and only after that subscribes to the LiveData and Rx
 * streams in observeViewModel. Clicks from grid cells and banner buttons go to the two
 * activity-scoped view models, to analytics, or to the host through the optional TelveRenView
 * listener. The Rx subscriptions and the refresh progress dialog last only as long as the view and
 * are released in onDestroyView.
 */
package com.garviria.renrenex.telveren.view

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.click.setDebouncedOnClickListener
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.telveren.Layout
import com.garviria.renrenex.telveren.MenuColors
import com.garviria.renrenex.telveren.MenuIcons
import com.garviria.renrenex.telveren.TelveRenIntegers
import com.garviria.renrenex.telveren.TelveRenStrings
import com.garviria.renrenex.telveren.viewmodel.TelveRenPagerViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenCloudViewModel
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.isAtTop
import com.garviria.util.android.ext.delayedScrollToTop
import com.garviria.util.android.ext.setButtonColors
import com.garviria.util.debug.logDebugWithTag
import com.garviria.widget.recyclerview.ItemInsetsDecoration
import app.telveren.binding.TelveRenFragmentBinding
import ui.applyStyle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import collage3.MyCollageItem
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class TelveRenFragment : Fragment() {

    companion object {
        private val TAG = TelveRenFragment::class.java.simpleName
    }

    private lateinit var binding: TelveRenFragmentBinding
    private lateinit var telveRenAdapter: TelveRenFeedAdapter
    /**
     * Set in setupViews to the grid's manager so the bannerItems observer can check isAtTop; it
     * stays null until then, and the safe call treats null as not at top.
     */
    private var layoutManager: StaggeredGridLayoutManager? = null

    private val analyticsLazy by inject<AnalyticsEvents>()

    /**
     * Both view models are scoped to the host activity, so they outlive this fragment's view and
     * are shared with other fragments of the same activity.
     */
    private val viewModel by activityViewModel<TelveRenPagerViewModel>(
        ownerProducer = { requireActivity() },
    )

    private val telveRenViewModel by activityViewModel<TelveRenCloudViewModel>(
        ownerProducer = { requireActivity() },
    )

    /**
     * This is null when the host context does not implement TelveRenView, and every
     * listener?.call then does nothing.
     */
    private val listener: TelveRenView?
        get() = context as? TelveRenView

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first read when
     * setupViews builds the adapter.
     */
    private val imageLoader by lazy {
        Glide.with(requireContext())
    }

    /**
     * Holds the subscriptions to the view model's Rx streams; cleared in onDestroyView.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Kept only so onDestroyView can dismiss the dialog that observeViewModel created for the
     * current view.
     */
    private var refreshProgressDialog: AlertDialog? = null

    private fun createProgressDialog() = AlertDialog.Builder(context)
        .setView(Layout.dialogProgress)
        .setCancelable(false)
        .create().apply {
            window?.setBackgroundDrawableResource(MenuColors.dialogBackground)
        }

    /**
     * Whether the first feed item is upload related.
     */
    private fun isFirstItemPending(feedItems: List<BannerItem>): Boolean =
        feedItems.isNotEmpty() && feedItems.first().isUploadRelated

    /**
     * Resets every state view before one is shown: the progress bar is removed from layout, while
     * the other five keep their space but turn invisible.
     */
    private fun hideStateViews() {
        binding.progressBar.visibility = View.GONE
        binding.recyclerView.visibility = View.INVISIBLE
        binding.sideLayout.root.visibility = View.INVISIBLE
        binding.footerLayout.root.visibility = View.INVISIBLE
        binding.headerLayout.root.visibility = View.INVISIBLE
        binding.bannerLayout.root.visibility = View.INVISIBLE
    }

    /**
     * distinctUntilChanged stops a repeated alert type from re-running the reset and show steps.
     */
    private fun observeViewState() {
        telveRenViewModel.alertType
            .distinctUntilChanged()
            .observe(viewLifecycleOwner) {
                hideStateViews()

                // Each branch makes only its own views visible again. PromptBackup shows the list
                // plus the side layout with the backup prompt. Unauthorized shows only the side
                // layout with the login prompt. NoInternet and any type not listed here show the
                // header layout.
                when (it) {
                    TelveRenCloudViewModel.AlertType.CollageItems ->
                        showCollageList()

                    TelveRenCloudViewModel.AlertType.PromptBackup ->
                        showEmailVerificationBanner()

                    TelveRenCloudViewModel.AlertType.EmailVerification ->
                        showNoInternetView()

                    TelveRenCloudViewModel.AlertType.Unauthorized ->
                        showUnauthorizedView()

                    TelveRenCloudViewModel.AlertType.NoInternet ->
                        showLoadingErrorView()

                    TelveRenCloudViewModel.AlertType.ServerMaintenance ->
                        showUploadFailedBanner()

                    else ->
                        showLoadingErrorView()
                }
            }
    }

    private fun observeViewModel() {
        telveRenViewModel.bannerItems.observe(viewLifecycleOwner) { items ->
            telveRenAdapter.submitList(items)
            // The grid scrolls back to the top only when it was already at the top and the first
            // item is upload related, for example [uploading, done] gives true and an empty list
            // gives false; a user scrolled further down keeps their place.
            if (layoutManager?.isAtTop() == true) {
                if (isFirstItemPending(items)) {
                    binding.recyclerView.delayedScrollToTop(this@TelveRenFragment)
                }
            }
        }

        // Rx streams are not lifecycle aware, so these subscriptions stay active until
        // compositeDisposable is cleared in onDestroyView.
        telveRenViewModel.openEditorRequests
            .subscribe { openCollage(it) }
            .addTo(compositeDisposable)

        // Logs analytics with the button that raised the request and the item name, then opens the
        // same action sheet as the overflow button.
        telveRenViewModel.editorRequests
            .subscribe {
                analyticsLazy.showCollageOptions(it.button, "cloud_page", it.item.name)
                openActionMenu(it.item)
            }
            .addTo(compositeDisposable)

        telveRenViewModel.backupRequests
            .subscribe { listener?.navigateFrom("my_collages") }
            .addTo(compositeDisposable)

        // A new dialog is built for each view, and the observer below captures this local
        // instance, so it is shown and dismissed in step with showRefreshProgress.
        val progressDialog = createProgressDialog().also { refreshProgressDialog = it }
        telveRenViewModel.showRefreshProgress.observe(viewLifecycleOwner) {
            if (it) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        }

        telveRenViewModel.picUser.observe(viewLifecycleOwner) { user ->
            binding.footerLayout.detailText.text = user.name
        }

        observeViewState()
    }

    /**
     * Cell taps only log and delegate; the view model decides, and may answer through
     * openEditorRequests.
     */
    private fun onCollageClicked(item: MyCollageItem) {
        logDebugWithTag("On collage clicked: $item", TAG)
        telveRenViewModel.onThumbnailClick(item)
    }

    /**
     * Returns the view model's answer to tell the adapter whether the long click was consumed.
     */
    private fun onCollageLongClicked(item: MyCollageItem): Boolean {
        logDebugWithTag("On collage long clicked: $item", TAG)
        return telveRenViewModel.onCollageLongClick(item)
    }

    private fun onActionButtonClicked(item: MyCollageItem) {
        // Uses "more" as the button name, where editorRequests passes the button taken from the
        // request.
        analyticsLazy.showCollageOptions("more", "cloud_page", item.name)
        openActionMenu(item)
    }

    private fun onCancelButtonClicked(item: MyCollageItem) {
        telveRenViewModel.cancelBackupIfNeeded(item)
    }

    private fun onProfileBannerClicked() {
        analyticsLazy.tapCloudUserInfo()
        listener?.onRefreshRequested()
    }

    private fun onUploadBannerCancelClicked() {
        viewModel.syncCloudCollages()
    }

    private fun onUploadFailedBannerCloseClicked() {
        analyticsLazy.dismissTelveRenAlert("close")
        viewModel.finishBackup()
    }

    private fun onUploadFailedBannerRetryClicked() {
        analyticsLazy.dismissTelveRenAlert("retry")
        viewModel.startBackup()
    }

    /**
     * The sheet receives the item's name converted to a Long under the key cloudId and is shown on
     * the parent fragment manager, tagged with TAG.
     */
    private fun openActionMenu(item: MyCollageItem) {
        logDebugWithTag("Open action menu with item: $item", TAG)
        MyCollageActionSheet().also {
            val bundle = Bundle().apply {
                putLong("cloudId", item.name.toLong())
            }
            it.arguments = bundle
        }.show(parentFragmentManager, TAG)
    }

    /**
     * Does nothing when the host does not implement TelveRenView.
     */
    private fun openCollage(id: Long) {
        listener?.onCollageOpened(id)
    }

    // region element views

    private fun setupViews() {
        // The adapter gets this fragment as lifecycle owner plus the Glide and ElroDor loaders,
        // and reports every cell and banner action back through the method references below.
        telveRenAdapter = TelveRenFeedAdapter(
            lifecycleOwner = this,
            requestManager = imageLoader,
            resourcerManager = ElroDor.forFragment(this),
            onCollageClicked = ::onCollageClicked,
            onCollageLongClicked = ::onCollageLongClicked,
            onActionButtonClicked = ::onActionButtonClicked,
            onCancelButtonClicked = ::onCancelButtonClicked,
            onProfileBannerClicked = ::onProfileBannerClicked,
            onUploadBannerCancelClicked = ::onUploadBannerCancelClicked,
            onUploadFailedBannerCloseClicked = ::onUploadFailedBannerCloseClicked,
            onUploadFailedBannerRetryClicked = ::onUploadFailedBannerRetryClicked,
        )

        binding.recyclerView.apply {
            val numColumns = resources.getInteger(TelveRenIntegers.collageGridColumns)
            adapter = telveRenAdapter
            // The inner layoutManager sets the RecyclerView property, while the also block uses
            // the qualified this to store the same instance in the fragment field.
            layoutManager = StaggeredGridLayoutManager(numColumns, StaggeredGridLayoutManager.VERTICAL)
                .also { this@TelveRenFragment.layoutManager = it }
            val verticalSpacing = 14.dpToPx()
            val horizontalSpacing = 8.dpToPx()

            // Spacing is given in dp and converted to pixels before being handed to the
            // decoration.
            addItemDecoration(ItemInsetsDecoration(verticalSpacing, horizontalSpacing))
        }

        // The three footer controls are wired once here; showNoInternetView only changes footer
        // visibility and does not set listeners.
        binding.footerLayout.run {
            openButton.setDebouncedOnClickListener {
                analyticsLazy.tapCloudVerifyEmail("refresh status")
                telveRenViewModel.refreshUser()
            }
            // Restarts the refresh in the view model and at once shows the resend confirmation
            // dialog.
            badgeText.setDebouncedOnClickListener {
                analyticsLazy.tapCloudVerifyEmail("resend email")
                telveRenViewModel.restartRefresh()
                showMessageDialog()
            }
            footerText.setDebouncedOnClickListener {
                analyticsLazy.tapCloudVerifyEmail("edit email")
                listener?.dismissDialog()
            }
        }
    }

    /**
     * Cancelable dialog whose OK button only dismisses it; style and button colours are applied
     * before show.
     */
    private fun showMessageDialog() {
        AlertDialog.Builder(context)
            .setMessage(resources.getString(TelveRenStrings.resendEmailMessage))
            .setCancelable(true)
            .setPositiveButton("OK") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()
            .applyStyle()
            .setButtonColors(MenuColors.dialogButton)
            .show()
    }

    /**
     * Shows the list and reuses the side layout for the backup prompt, whose button asks the pager
     * view model to check backup status.
     */
    private fun showEmailVerificationBanner() {
        showCollageList()

        binding.sideLayout.run {
            root.visibility = View.VISIBLE
            thumbnailImage.visibility = View.GONE
            descriptionText.text = resources.getString(TelveRenStrings.backupPromptDetail)
            titleText.text = resources.getString(TelveRenStrings.backupPromptTitle)
            ctaButton.textView.text = resources.getString(TelveRenStrings.backupPromptCta)
            ctaButton.setDebouncedOnClickListener {
                analyticsLazy.backupTelveRen("cta", "cloud")
                viewModel.checkBackupStatus()
            }
            overlayImage.setImageDrawable(
                ResourcesCompat.getDrawable(resources, MenuIcons.backupPrompt, null)
            )
        }
    }

    /**
     * Shows the list with the footer below it and hides the footer thumbnail; the footer text
     * comes from the picUser observer.
     */
    private fun showNoInternetView() {
        showCollageList()

        binding.footerLayout.run {
            root.visibility = View.VISIBLE
            thumbnailImage.visibility = View.GONE
        }
    }

    private fun showLoadingErrorView() {
        binding.headerLayout.root.visibility = View.VISIBLE
    }

    private fun showCollageList() {
        binding.recyclerView.visibility = View.VISIBLE
    }

    private fun showUploadFailedBanner() {
        binding.bannerLayout.root.visibility = View.VISIBLE
    }

    /**
     * Fills the same side layout as the backup prompt but with login texts and icon, and does not
     * show the list.
     */
    private fun showUnauthorizedView() {
        binding.sideLayout.run {
            root.visibility = View.VISIBLE
            thumbnailImage.visibility = View.GONE
            descriptionText.text = resources.getString(TelveRenStrings.loginPromptDetail)
            titleText.text = resources.getString(TelveRenStrings.loginPromptTitle)
            ctaButton.textView.text = resources.getString(TelveRenStrings.loginPromptCta)
            // Setting the listener here swaps the action for whichever prompt last filled the side
            // layout.
            ctaButton.setDebouncedOnClickListener {
                analyticsLazy.tapCloudLogin("cta")
                telveRenViewModel.onBackupClick()
            }
            overlayImage.setImageDrawable(
                ResourcesCompat.getDrawable(resources, MenuIcons.loginPrompt, null)
            )
        }
    }

    //endregion

    // region construct views

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        return TelveRenFragmentBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root
    }

    /**
     * Runs before super so the subscriptions and dialog tied to this view are released while it
     * still exists.
     */
    override fun onDestroyView() {
        // clear rather than dispose keeps the composite usable, so a recreated view can add new
        // subscriptions to it.
        compositeDisposable.clear()
        // Dismissing the dialog keeps it from outliving the view it was created for.
        refreshProgressDialog?.dismiss()
        refreshProgressDialog = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupViews must run before observeViewModel, because the collagesLive observer uses the
        // lateinit telveRenAdapter and would throw if it were not yet assigned.
        setupViews()
        observeViewModel()
    }

    // endregion
}
