/*
 * Shows a bottom sheet that lets the user pick collages for cloud backup. It switches among three
 * panels (collage picker header, email-verification side panel, login banner) according to the
 * login state. onCreateView inflates the binding, reads the required "backupFrom" argument and
 * builds the progress dialog. onViewCreated then wires the click listeners and only afterwards
 * observes the LiveData and Rx streams of the view models. Picker taps go to collagesViewModel;
 * its prompt event opens a confirmation dialog that starts the backup and closes the sheet, and
 * its done event also closes it.
 */
package com.garviria.renrenex.telveren.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.garviria.renrenex.telveren.MenuColors
import com.garviria.renrenex.telveren.MenuIcons
import com.garviria.renrenex.telveren.TelveRenIds
import com.garviria.renrenex.telveren.Strings
import com.garviria.renrenex.telveren.Layout
import com.garviria.renrenex.telveren.viewmodel.TelveRenBackupSelectionViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenPagerViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenCloudViewModel
import com.garviria.renrenex.telveren.domain.LoginState
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setButtonColors
import com.garviria.util.config.ConfigPrefs
import com.garviria.widget.recyclerview.ItemInsetsDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.click.setDebouncedOnClickListener
import ui.applyStyle
import app.telveren.binding.CollageFooterBinding
import collage3.MyCollageItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The hosting context must implement BackupHost for the login and edit-email buttons to act;
 * otherwise getBackupHostActivity returns null and those taps only log analytics.
 */
class BackupStatusDialogFragment : BottomSheetDialogFragment() {

    companion object {
    }

    private lateinit var binding: CollageFooterBinding
    private lateinit var telveRenAdapter: TelveRenFeedAdapter
    private lateinit var progressDialog: AlertDialog
    /**
     * Tells where the sheet was opened from. It decides whether an Authorized login state shows
     * the picker or closes the sheet.
     */
    private lateinit var backupFrom: TelveRenPagerViewModel.ActionButtonType


    /**
     * Activity-scoped, so login, user and refresh state are shared with the host rather than reset
     * with this sheet.
     */
    private val backupViewModel: TelveRenCloudViewModel by viewModel(ownerProducer = { requireActivity() })
    /**
     * Fragment-scoped, so the collage selection lives only as long as this sheet.
     */
    private val collagesViewModel: TelveRenBackupSelectionViewModel by viewModel()
    private val sharedViewModel: TelveRenViewModel by viewModel(ownerProducer = { requireActivity() })
    private val analytics: AnalyticsEvents by inject()

    /**
     * Holds the Rx subscriptions made in observeViewModels; they are cleared in onDismiss.
     */
    private val disposables = CompositeDisposable()

    // region Collages bindings
    private fun onCollageClicked(myCollageItem: MyCollageItem) {
        collagesViewModel.onCollageClicked(myCollageItem)
    }

    /**
     * Always returns false; the result is handed to the adapter as its long-click callback.
     */
    private fun onCollageLongClicked(item: MyCollageItem): Boolean {
        return false // Backup dialog doesn't support long click
    }
    // endregion

    // region Dialog extensions
    private fun BottomSheetDialog.configureBottomSheet() {
        // The !! throws if the container is absent, so this runs only from the show listener, once
        // the dialog's views exist.
        val bottomSheet =
            findViewById<FrameLayout>(TelveRenIds.bottomSheetContainer)!!
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        val layoutParams = bottomSheet.layoutParams
        // Sheet height is 91% of the screen; for a 2000 px screen that is (2000 * 0.91).toInt() =
        // 1820 px. If layoutParams is null, the height is left as is.
        val windowHeight = (ScreenUtils.getScreenHeight() * 0.91).toInt()
        if (layoutParams != null) {
            layoutParams.height = windowHeight
        }
        bottomSheet.layoutParams = layoutParams
        bottomSheet.setBackgroundResource(MenuIcons.bottomSheetBackground)

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.isFitToContents = true
    }

    private fun isSelectAllEnabled(): Boolean {
        return ConfigPrefs.getBoolean(
            context,
            "pref_key_cloud_storage_select_all",
            false,
        )
    }

    /**
     * The positive button runs the callback and then dismisses the whole sheet. Cancelling leaves
     * the sheet and its selection untouched.
     */
    private fun handleConfirm(onPositiveButtonClicked: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(resources.getString(Strings.backupConfirmTitle))
            .setMessage(resources.getString(Strings.backupConfirmMessage))
            .setCancelable(true)
            .setPositiveButton(getString(Strings.backupConfirmPositive)) { _, _ ->
                onPositiveButtonClicked()
                dismiss()
            }
            .create()
            .applyStyle()
            .setButtonColors(MenuColors.dialogButton)
            .show()
    }

    /**
     * isInvisible hides a panel but keeps its space, while isVisible = true shows one. Authorized
     * shows the picker only when opened from BackupButton and otherwise closes the sheet.
     * EmailUnverified shows the side panel, and every other state shows the login banner.
     */
    private fun updateLoginState(state: LoginState) {
        when (state) {
            LoginState.Authorized ->
                if (backupFrom == TelveRenPagerViewModel.ActionButtonType.BackupButton) {
                    binding.sideLayout.root.isInvisible = true
                    binding.bannerLayout.root.isInvisible = true
                    binding.headerLayout.root.isVisible = true
                } else {
                    dismiss()
                }

            LoginState.EmailUnverified -> {
                binding.bannerLayout.root.isInvisible = true
                binding.headerLayout.root.isInvisible = true
                binding.sideLayout.root.isVisible = true
            }

            else -> {
                binding.sideLayout.root.isInvisible = true
                binding.headerLayout.root.isInvisible = true
                binding.bannerLayout.root.isVisible = true
            }
        }
    }

    private fun showResendEmailDialog() {
        AlertDialog.Builder(context)
            .setMessage(resources.getString(Strings.resendEmailMessage))
            .setCancelable(true)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .applyStyle()
            .setButtonColors(MenuColors.dialogButton)
            .show()
    }

    /**
     * A count of 0 shows "0" and disables the button; 3 shows "3" and enables it.
     */
    private fun updateSelectedCount(selectedCount: Int) {
        binding.headerLayout.apply {
            ctaButton.textView.text = selectedCount.toString()
            ctaButton.isEnabled = selectedCount > 0
        }
    }
    // endregion

    // region Setup methods
    private fun setupCollagesList() {
        binding.headerLayout.apply {
            image.setOnClickListener {
                handleCollageClickView()
            }
            ctaButton.setOnClickListener {
                onCheckoutClicked()
            }
            button.apply {
                // The select-all button appears only when the config flag is set, and it defaults
                // to hidden.
                isVisible = isSelectAllEnabled()
                setOnClickListener {
                    onCheckAllClicked()
                }
            }

            recyclerView.apply {
                layoutManager =
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

                // telveRenAdapter is assigned here, and the collages observer in observeViewModels
                // depends on it.
                telveRenAdapter = TelveRenFeedAdapter(
                    lifecycleOwner = viewLifecycleOwner,
                    requestManager = Glide.with(this@BackupStatusDialogFragment),
                    resourcerManager = ElroDor.forFragment(this@BackupStatusDialogFragment),
                    onCollageClicked = ::onCollageClicked,
                    onCollageLongClicked = ::onCollageLongClicked
                )
                adapter = telveRenAdapter

                // Item insets of 14 dp and 8 dp, converted to pixels for the current density.
                addItemDecoration(
                    ItemInsetsDecoration(14.dpToPx(), 8.dpToPx())
                )
            }
        }
    }

    private fun handleCollageClickView() {
        dismiss()
    }


    private fun onCheckoutClicked() {
        // Reads the LiveData's current value and falls back to 0 before any count has been posted.
        val selectedCount = collagesViewModel.getSelectedCount().value ?: 0
        analytics.tapCollagePickerDone(selectedCount.toString())

        // The confirmation dialog appears only when getBackupPromptEvents emits in response.
        collagesViewModel.onBackupClicked()
    }

    private fun onCheckAllClicked() {
        collagesViewModel.autoSelectCollages()
    }

    private fun setupAccountSection() {
        binding.sideLayout.apply {
            // Sets the initial name from the current user, which is null if none is loaded yet.
            // The picUser observer keeps it up to date.
            detailText.text = backupViewModel.picUser.value?.name
            openButton.setOnClickListener {
                analytics.tapCloudVerifyEmail("refresh status")
                // A refresh drives showRefreshProgress, which shows and hides the blocking
                // progress dialog.
                backupViewModel.refreshUser()
            }
            badgeText.setOnClickListener {
                analytics.tapCloudVerifyEmail("resend email")
                // Restarts refreshing before the resend notice so verification can be picked up
                // after the user follows the new email.
                backupViewModel.restartRefresh()
                showResendEmailDialog()
            }
            footerText.setOnClickListener {
                analytics.tapCloudVerifyEmail("edit email")
                getBackupHostActivity()?.editEmail()
            }
            thumbnailImage.setOnClickListener { dismiss() }
        }

    }

    private fun setupCloseAndCta() {
        binding.bannerLayout.apply {
            // The login banner uses debounced listeners, unlike the plain listeners in the other
            // panels.
            thumbnailImage.setDebouncedOnClickListener {
                dismiss()
            }
            ctaButton.setDebouncedOnClickListener {
                analytics.tapCloudLogin("cta")
                getBackupHostActivity()?.navigateFrom("my_collages")
            }
        }
    }

    private fun setupViews() {
        setupCloseAndCta()
        setupAccountSection()
        setupCollagesList()
    }

    /**
     * Not cancelable, so it closes only when showRefreshProgress reports false or in
     * onDestroyView.
     */
    private fun createProgressDialog(): AlertDialog {
        return AlertDialog.Builder(context)
            .setView(Layout.progressDialog)
            .setCancelable(false)
            .create().apply {
                window?.setBackgroundDrawableResource(MenuColors.progressDialogBackground)
            }
    }
    // endregion

    // region Host activity
    private fun getBackupHostActivity() =
        context as? BackupHost
    // endregion

    private fun observeViewModels() {
        // Backup view model
        with(backupViewModel) {
            // Each login state change reruns the panel switch, so an Authorized state can close
            // the sheet at any time.
            loginState.observe(viewLifecycleOwner) { state ->
                updateLoginState(state)
            }

            // progressDialog is created in onCreateView, before this observer is registered. It
            // cannot be cancelled by the user, so only a false progress state or onDestroyView closes it.
            showRefreshProgress.observe(viewLifecycleOwner) { inProgress ->
                if (inProgress) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }

            // Keeps the side panel's name in step with later user updates.
            picUser.observe(viewLifecycleOwner) {
                binding.sideLayout.detailText.text = it.name
            }
        }

        // Collages view model
        with(collagesViewModel) {
            // Wraps each collage in BannerItem.CollageItem before handing the list to the adapter.
            getCollages().observe(viewLifecycleOwner) { list ->
                val items = list.map { BannerItem.CollageItem(it) }
                telveRenAdapter.submitList(items)
            }

            getSelectedCount().observe(viewLifecycleOwner) { count ->
                updateSelectedCount(count)
            }

            // RxJava subscriptions
            getBackupPromptEvents().subscribe {
                // Confirming in the dialog runs backupSelectedCollages; the dialog then dismisses
                // the sheet itself.
                handleConfirm { backupSelectedCollages() }
            }.addTo(disposables)

            // A finished backup closes the sheet.
            getBackupDoneEvents().subscribe {
                dismiss()
            }.addTo(disposables)
        }
    }

    // region Lifecycle methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CollageFooterBinding.inflate(inflater, container, false)

        // Casting to a non-null type throws if the argument is missing or of another type, so the
        // sheet must be created with "backupFrom" set.
        backupFrom = arguments?.getSerializable("backupFrom") as TelveRenPagerViewModel.ActionButtonType

        // Initialize progress dialog
        progressDialog = createProgressDialog()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // setupViews must run first because the collages observer calls telveRenAdapter, which
        // is only assigned in setupCollagesList.
        observeViewModels()
    }

    override fun onDestroyView() {
        // Closes the progress dialog so its window does not outlive the sheet's view.
        progressDialog.dismiss()
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setOnShowListener {
                (it as BottomSheetDialog).configureBottomSheet()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Clearing here stops prompt and done events from reaching a dismissed sheet.
        disposables.clear()
        super.onDismiss(dialog)
    }
    // endregion
}
