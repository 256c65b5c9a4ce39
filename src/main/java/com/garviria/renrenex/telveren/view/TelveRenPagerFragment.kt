/*
 * Shows a two-page pager of collages, one page per TelveRenTab value, with a header that switches
 * between a normal mode and a removal mode, and sends analytics for most actions. State flows in
 * from the activity-scoped TelveRenPagerViewModel: LiveData observers tied to the view lifecycle,
 * and Rx subscriptions held in one CompositeDisposable, move the pager, switch the header, set the
 * count label and open dialogs. User input flows the other way, from button, tab and page
 * callbacks to the view model or to the host activity, which is reached only when the context
 * implements TelveRenView. onViewCreated builds the adapter and tabs before it registers listeners
 * and observers, and onDestroyView clears the disposables so no Rx callback reaches a destroyed
 * binding.
 */
package com.garviria.renrenex.telveren.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import app.click.setDebouncedOnClickListener
import app.telveren.binding.TelveRenPagerBinding

import collage3.BackupCollageStatus
import collage3.BackupCollageStatus.StatusError

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.telveren.R
import com.garviria.renrenex.telveren.domain.LoginState
import com.garviria.renrenex.telveren.viewmodel.TelveRenPagerViewModel
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setButtonColors
import com.garviria.util.debug.logWarning
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import common.BackPressHandler
import logging.EventLogger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.java.KoinJavaComponent

import ui.popup.PopupDialogFragment

import ui.applyStyle

/**
 * Shares its view model with the hosting activity, so segment and selection state are held by the
 * activity scope rather than by this fragment's view.
 */
class TelveRenPagerFragment : Fragment() {

    companion object {
        /**
         * Used only to tag the warning logged when no segment is set.
         */
        private val TAG = TelveRenPagerFragment::class.java.simpleName
    }

    /**
     * Set in onCreateView and throws if read earlier, which is why everything that touches it is
     * started from onViewCreated.
     */
    private lateinit var binding: TelveRenPagerBinding

    /**
     * Resolved lazily on first use, while the EventLogger below is fetched as soon as the fragment
     * is constructed.
     */
    private val analyticsTracker by inject<AnalyticsEvents>()
    private val loginTracker: EventLogger = KoinJavaComponent.get(EventLogger::class.java)

    /**
     * Scoped to the hosting activity, so the same instance is returned to anything else in that
     * activity that asks for it.
     */
    private val viewModel: TelveRenPagerViewModel by activityViewModel()

    /**
     * Holds both the Rx subscriptions and the delayed dialog dismissals; it is cleared rather than
     * disposed, so it can accept new ones when the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Passed to the host with every setBackupEnabled call; a back press reloads the collages and
     * returns true to mark the press as consumed.
     */
    private val backupListener = object : BackPressHandler.Listener {
        override fun onBackPressed(): Boolean {
            refreshData()
            return true
        }
    }

    /**
     * Ordinals serve as child indexes of binding.switcher: NONE (0) shows the first child and
     * REMOVE_BUTTON (1) the second.
     */
    enum class ButtonState {
        NONE, REMOVE_BUTTON
    }

    /**
     * The limit is inserted with String.format, so the message resource must hold one integer
     * placeholder.
     */
    private fun showBackupLimitDialog(backupLimit: Int) {
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.backup_limit_reached_title))
            .setMessage(String.format(getString(R.string.backup_limit_reached_message), backupLimit))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .create()
            .applyStyle()
            .setButtonColors(R.color.accent)
            .show()
    }

    private fun openVipPage() {
        // Returns without doing anything when the fragment is detached, since the intent needs a
        // context.
        val context = context ?: return
        startActivity(VipPopUpActivity.createIntent(context, EntryPoint.CloudStorage))
    }

    /**
     * Shared by the cancel button and the back-press listener: it reports the cancelled long
     * press, then asks the view model to reload.
     */
    private fun refreshData() {
        analyticsTracker.cancelMyCollageLongPress()
        viewModel.reloadCollages()
    }

    /**
     * Gives the body text of the removal confirmation dialog for the given tab.
     */
    private fun getSegmentLabel(segmentType: TelveRenTab, count: Int): String {
        val segmentLabelTextResource = when (segmentType) {
            TelveRenTab.DEVICE -> {
                if (count == 1) {
                    R.string.delete_device_collages_message
                } else {
                    R.string.delete_device_collages_message
                }
            }
            TelveRenTab.CLOUD -> {
                if (count == 1) {
                    R.string.delete_cloud_collages_message
                } else {
                    R.string.delete_cloud_collages_message
                }
            }
        }

        return getString(segmentLabelTextResource)
    }

    /**
     * Gives the removal dialog title: a singular string when count is 1, otherwise a shared title
     * that takes the count as text, so a count of 3 is passed as "3" and a count of 0 also uses
     * the plural form.
     */
    private fun getSegmentCountText(segmentType: TelveRenTab, count: Int): String {
        return when (segmentType) {
            TelveRenTab.DEVICE -> {
                if (count == 1) {
                    getString(R.string.delete_device_collage_title)
                } else {
                    getString(R.string.delete_collages_title, count.toString())
                }
            }
            TelveRenTab.CLOUD -> {
                if (count == 1) {
                    getString(R.string.delete_cloud_collage_title)
                } else {
                    getString(R.string.delete_collages_title, count.toString())
                }
            }
        }
    }

    private fun getHostActivity(): TelveRenView? {
        // This is null when the context does not implement TelveRenView, and in that case every
        // host call is skipped.
        return context as? TelveRenView
    }

    /**
     * Turns a status into two analytics strings. Cancellation is checked before the error, so a
     * cancelled status that also has an error reports "cancel", and a status with neither gives an
     * empty reason; a failed status with ReachStorageLimit reports ("failed", "exceed_limit").
     */
    private fun trackBackupStatus(status: BackupCollageStatus) {
        val result = if (status.isSuccess) {
            "success"
        } else {
            "failed"
        }

        val reason = when {
            status.isCancelled -> {
                "cancel"
            }
            status.error != null -> {
                when (status.error) {
                    StatusError.NoInternet -> "no_internet"
                    StatusError.ServerError -> "error"
                    StatusError.ReachStorageLimit -> "exceed_limit"
                    StatusError.EmailNotVerified -> "unverified_email"
                }
            }
            else -> ""
        }
        analyticsTracker.syncCollageFinished(result, reason)
    }

    private fun trackSegment() {
        // Sends nothing when no segment has been set yet.
        val segment = viewModel.segment.value ?: return
        val segmentName = when (segment) {
            TelveRenTab.DEVICE -> "my collage"
            TelveRenTab.CLOUD -> "cloud"
        }
        analyticsTracker.deleteCollage(segmentName)
    }

    /**
     * Stores the login state as a user property with one of three text values.
     */
    private fun updateLoginState(state: LoginState) {
        val logValue = when (state) {
            LoginState.Unauthorized -> "false"
            LoginState.Authorized -> "true"
            LoginState.EmailUnverified -> "unverified"
        }
        loginTracker.setUserProperty("logged_in", logValue)
    }

    /**
     * Reports the tap and asks the host to scroll to the top.
     */
    private fun onCreateClicked() {
        analyticsTracker.backMyCollage("create screen", "tap")
        getHostActivity()?.scrollToTop()
    }

    /**
     * LiveData observers are bound to viewLifecycleOwner and stop with the view; the two Rx
     * subscriptions are not lifecycle-aware, so they go into disposables instead.
     */
    private fun observeViewModel() {
        // state stream
        viewModel.segment.observe(viewLifecycleOwner) { segment ->
            binding.viewPager.setCurrentItem(segment.ordinal)
        }
        // True puts the header into removal mode and false returns it to normal mode.
        viewModel.hasLocalCollages.observe(viewLifecycleOwner) { hasLocalCollages ->
            applyEnabledState(hasLocalCollages)
        }
        viewModel.localCollageCountStream.subscribe {
            updateCountLabel(it)
        }.addTo(disposables)
        // Each emission opens a new backup status dialog for that button type.
        viewModel.actionButton.observe(viewLifecycleOwner) { button ->
            openBackupDialogFor(button)
        }
        // A single selected item asks for a count-1 confirmation, and only on Delete is the
        // removal tracked and the item handed back to the view model.
        viewModel.selectedCollage.observe(viewLifecycleOwner) { item ->
            showRemoveConfirm(1) {
                trackSegment()
                viewModel.onCollageSelected(item)
            }
        }
        // Each notice opens a popup that closes itself after a delay.
        viewModel.noticeStream.subscribe { type ->
            showPlanInfoDialog(type)
        }.addTo(disposables)
        // Mirrors the cloud collage count into a user property as text.
        viewModel.backupCountLive.observe(viewLifecycleOwner) { count ->
            loginTracker.setUserProperty("cloud_collage_count", count.toString())
        }
        viewModel.notice.observe(viewLifecycleOwner) { state ->
            updateLoginState(state)
        }
        // Each emitted list is reported item by item, so an item that appears in several emissions
        // is reported each time.
        viewModel.cloudCollages.observe(viewLifecycleOwner) { collages ->
            collages.forEach { collage ->
                trackBackupStatus(collage)
            }
        }
        // Takes a pair: when the first value is true an informational limit dialog is shown,
        // otherwise an upgrade prompt that can open the VIP page.
        viewModel.vipWithBackupLimit.observe(viewLifecycleOwner) { (isVip, backupLimit) ->
            if (isVip) {
                showBackupLimitDialog(backupLimit)
            } else {
                showUpgradePrompt(backupLimit)
            }
        }
        // The emitted value is ignored; any emission shows the storage info dialog.
        viewModel.refreshRequest.observe(viewLifecycleOwner) {
            showStorageLimitInfo()
        }
    }

    /**
     * Switches the header between two modes. True shows the remove child of the switcher and the
     * cancel button, and turns off swiping, host selection and backup. False brings back the
     * normal controls and input.
     */
    private fun applyEnabledState(enabled: Boolean) {
        if (enabled) {
            // screen status
            binding.switcher.displayedChild = ButtonState.REMOVE_BUTTON.ordinal
            binding.subtitleText.text = resources.getString(R.string.select_collages)
            binding.backUpButton.visibility = View.INVISIBLE
            binding.cancelButton.visibility = View.VISIBLE
            binding.backButton.visibility = View.INVISIBLE
            // interaction
            binding.viewPager.isUserInputEnabled = false
            getHostActivity()?.setSelectionEnabled(false)
            getHostActivity()?.setBackupEnabled(false, backupListener)
            binding.createButton.hide()
        } else {
            // screen status
            binding.switcher.displayedChild = ButtonState.NONE.ordinal
            binding.subtitleText.text = resources.getString(R.string.my_collages)
            binding.backUpButton.visibility = View.VISIBLE
            binding.cancelButton.visibility = View.INVISIBLE
            binding.backButton.visibility = View.VISIBLE
            // interaction
            binding.viewPager.isUserInputEnabled = true
            getHostActivity()?.setSelectionEnabled(true)
            getHostActivity()?.setBackupEnabled(true, backupListener)
            // The create button returns only on the device tab, which matches the page callback
            // that hides it on the cloud tab.
            if (viewModel.segment.value == TelveRenTab.DEVICE) {
                binding.createButton.show()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountLabel(count: Int) {
        // Shows the count in parentheses, so 4 becomes "(4)"; the lint suppression covers this
        // untranslated, assembled text.
        binding.tabHeaderLayout.textView.text = "($count)"
    }

    private fun onRemoveClicked() {
        // A count of 0 returns at once, so no event is sent and no dialog is shown.
        val count = viewModel.getLocalCollageCount()
        if (count == 0) {
            return
        }
        analyticsTracker.deleteMyCollageLongPress(count.toString())
        // The dialog title uses the same count, and on confirmation the view model's
        // refreshSegment runs.
        showRemoveConfirm(count) {
            trackSegment()
            viewModel.refreshSegment()
        }
    }

    private fun onPlusClicked() {
        analyticsTracker.tapTelveRenPlus()
        // Fixed values for the common tracking parameters are set before the start page is opened.
        RecipeTracker.setCommonParams("my collages", "plus button", "", "null", "false", "false")
        openStartPage()
    }

    private fun openStartPage() {
        analyticsTracker.createCollage("start page")
        getHostActivity()?.onPageShown()
    }

    private fun styleTabView(tabPosition: Int, isSelected: Boolean) {
        // Reaches into the TabLayout's view tree: its first child holds one LinearLayout per tab,
        // and the label is taken to be that tab's second child. The casts hold only while the tab
        // views keep this structure.
        val tab = (binding.tabLayout.getChildAt(0) as ViewGroup)
            .getChildAt(tabPosition) as LinearLayout
        val label = tab.getChildAt(1) as TextView
        if (isSelected) {
            // The appearance is set first because setTextAppearance can also set a text color; the
            // explicit color set next takes precedence.
            label.setTextAppearance(R.style.TabTextSelected)
            label.setTextColor(resources.getColor(R.color.accent, null))
        } else {
            label.setTextAppearance(R.style.TabTextUnselected)
            label.setTextColor(resources.getColor(R.color.tab_text_unselected, null))
        }
    }

    private fun setupTabs() {
        // The adapter is set before the mediator is attached, because attach requires the
        // ViewPager2 to already have an adapter.
        binding.viewPager.adapter = TelveRenPagerAdapter(this)
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.setText(if (position == TelveRenTab.DEVICE.ordinal) getString(R.string.tab_device) else getString(R.string.tab_cloud))
        }.attach()

        // The listener below fires only on changes, so the first tab is styled as selected here at
        // startup.
        styleTabView(0, true)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                styleTabView(tab.position, true)
                // The tab position indexes TelveRenTab, so the second tab reports "cloud".
                val type = TelveRenTab.values()[tab.position].name.lowercase()
                analyticsTracker.selectTelveRenList(type)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                styleTabView(tab.position, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setupListeners() {
        val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The page position is used as a TelveRenTab ordinal, which holds while the
                // adapter has one page per tab in enum order.
                val segment = TelveRenTab.values()[position]
                viewModel.selectSegment(segment)

                when (segment) {
                    TelveRenTab.DEVICE -> binding.createButton.show()
                    TelveRenTab.CLOUD -> binding.createButton.hide()
                }
            }
        }

        binding.backUpButton.setDebouncedOnClickListener {
            // An unset segment is reported as an empty string.
            val segment = viewModel.segment.value?.name?.lowercase() ?: ""
            analyticsTracker.backupTelveRen("nav bar", segment)
            viewModel.checkBackupStatus()
        }
        binding.backButton.setOnClickListener {
            onCreateClicked()
        }
        binding.viewPager.registerOnPageChangeCallback(pageChangeListener)
        // Tapping the tab header, which shows the count, starts removal.
        binding.tabHeaderLayout.root.setOnClickListener {
            onRemoveClicked()
        }
        binding.createButton.setDebouncedOnClickListener {
            onPlusClicked()
        }
        binding.cancelButton.setDebouncedOnClickListener {
            refreshData()
        }
    }

    private fun openBackupDialogFor(backupFrom: TelveRenPagerViewModel.ActionButtonType) {
        // The button type is passed as a Serializable argument under the key "backupFrom", and the
        // fragment's toString value is used as the dialog tag.
        val d = BackupStatusDialogFragment()
        val bundle = Bundle()
        bundle.putSerializable("backupFrom", backupFrom)
        d.arguments = bundle
        d.show(parentFragmentManager, this.toString())
    }

    private fun showStorageLimitInfo() {
        // The OK handler is empty because AlertDialog dismisses itself when one of its buttons is
        // clicked.
        AlertDialog.Builder(context)
            .setTitle(R.string.storage_info_title)
            .setMessage(R.string.storage_info_message)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.ok)) { _, _ -> }
            .create()
            .applyStyle()
            .setButtonColors(R.color.accent)
            .show()
    }

    private fun showRemoveConfirm(
        count: Int,
        onPositiveButtonClicked: () -> Unit
    ) {
        // A missing segment is logged and treated as DEVICE for both texts.
        val segmentType = viewModel.segment.value
        if (segmentType == null) {
            logWarning("Current SegmentType is null", tag = TAG)
        }
        val segmentCountText = getSegmentCountText(segmentType ?: TelveRenTab.DEVICE, count)
        val segmentLabel = getSegmentLabel(segmentType ?: TelveRenTab.DEVICE, count)
        // Built on the activity, while the other dialogs here use the fragment's context.
        AlertDialog.Builder(activity).setTitle(segmentCountText).setMessage(segmentLabel).setCancelable(true)
            .setPositiveButton(resources.getString(R.string.delete)) { dialog, _ ->
                onPositiveButtonClicked()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .applyStyle()
            .setButtonColors(R.color.secondary_text, R.color.accent)
            .show()
    }

    // region Vip
    private fun showUpgradePrompt(backupLimit: Int) {
        // Not now only dismisses the dialog; Upgrade calls openVipPage, which does nothing if the
        // fragment is detached.
        val dialog = AlertDialog.Builder(context)
            .setTitle(getString(R.string.upgrade_backup_limit_title))
            .setMessage(String.format(getString(R.string.upgrade_backup_limit_message), backupLimit))
            .setCancelable(true)
            .setNegativeButton(getString(R.string.not_now)) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(getString(R.string.upgrade)) { _, _ -> openVipPage() }
            .create()
            .applyStyle()
            .setButtonColors(R.color.accent, R.color.accent)
        dialog.show()
    }

    private fun showPlanInfoDialog(type: TelveRenPagerViewModel.NoticeType) {
        // The layout and tag come from the notice type, so each type gets its own tag in the child
        // fragment manager.
        val dialog = PopupDialogFragment(type.layoutId, R.dimen.notice_dialog_width, R.dimen.notice_dialog_height)
        dialog.show(childFragmentManager, type.name)
        // This runs on the main thread three seconds after the dialog is shown, unless the view is
        // destroyed first.
        AndroidSchedulers.mainThread().scheduleDirect(
            { dialog.dismissAllowingStateLoss() },
            3,
            TimeUnit.SECONDS
        ).addTo(disposables)
    }
    // endregion

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment system adds the returned root to the
        // container itself.
        binding = TelveRenPagerBinding.inflate(inflater, container, false)
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first call, so the sizing runs once, after the views have
                // measured widths.
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // remainingSpace is the gap from the screen edge to a centered subtitle; a 1080 px
                // screen and a 400 px subtitle give 540 - 200 = 340 px.
                val remainingSpace = ScreenUtils.getScreenWidth() / 2 - binding.subtitleText.width / 2
                val cancelBtnBoundary = resources.getDimension(R.dimen.cancel_button_margin).toInt()

                // Shrink the back up button when it would reach into the centered subtitle text.
                if (remainingSpace < cancelBtnBoundary + binding.backUpButton.width) {
                    binding.backUpButton.apply {
                        layoutParams = layoutParams.also {
                            // The new width is the gap minus the margin and 4 dp: a 340 px gap and
                            // a 48 px margin at density 3 give 340 - 48 - 12 = 280 px.
                            it.width = remainingSpace - cancelBtnBoundary - 4.dpToPx()
                        }
                        // Width 0 lets the label's constraints set its width inside the narrower
                        // button instead of its text.
                        ctaButton.textView.apply {
                            layoutParams = layoutParams.also {
                                it.width = 0
                                it.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                            }
                        }
                    }
                }
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super, so pending Rx callbacks and delayed dismissals stop before the
        // view is torn down.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        // Asks the view model to refresh its collages every time the fragment pauses.
        viewModel.refreshCollages()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: the adapter and mediator exist before the page callback is registered,
        // and the observers come last, so their first values reach a pager that is already set up.
        setupTabs()
        setupListeners()
        observeViewModel()
    }
}
