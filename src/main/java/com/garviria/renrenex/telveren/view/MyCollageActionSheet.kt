/*
 * Shows a bottom sheet of menu actions for one collage, picked by a local or cloud id passed as
 * fragment arguments. onCreateView looks the item up in the shared device or cloud list view
 * models and fills a MenuAdapter with its actions. It also wires a MenuListener whose callbacks
 * log the tap, report it to analytics, hand the item to the fragment-scoped TelveRenViewModel and
 * usually close the sheet. The backup action passes the view model a callback that opens a
 * confirmation dialog, and any completion event from the view model closes the sheet.
 */
package com.garviria.renrenex.telveren.view

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.telveren.binding.ListBinding
import collage3.MyCollageItem
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.telveren.MenuColors
import com.garviria.renrenex.telveren.R
import com.garviria.renrenex.telveren.viewmodel.TelveRenDeviceViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenPagerViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenCloudViewModel
import com.garviria.renrenex.telveren.viewmodel.TelveRenViewModel
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setButtonColors
import com.garviria.util.debug.logDebugWithTag
import com.garviria.widget.recyclerview.LinearMarginDecoration
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ui.applyStyle
import app.extras.FragmentLongArgument
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class MyCollageActionSheet : BottomSheetDialogFragment() {

    companion object {
        private val TAG = MyCollageActionSheet::class.simpleName
    }

    /**
     * -100L is the default when the argument is absent, and onCreateView checks for it to tell
     * which of the two ids was given.
     */
    private val localId by FragmentLongArgument("localId", -100L)
    private val cloudId by FragmentLongArgument("cloudId", -100L)
    private lateinit var binding: ListBinding
    private lateinit var actionMenuAdapter: MenuAdapter
    private val analytics by inject<AnalyticsEvents>()
    /**
     * Koin's viewModel scopes this one to the fragment, while the sharedViewModel delegates below
     * come from the activity, so the sheet can read lists the host screen already loaded.
     */
    private val collageViewModel by viewModel<TelveRenViewModel>()
    private val actionViewModel by sharedViewModel<TelveRenPagerViewModel>()
    private val listViewModel by sharedViewModel<TelveRenDeviceViewModel>()
    private val collagesViewModel by sharedViewModel<TelveRenCloudViewModel>()
    private var selectedItem: MyCollageItem? = null

    private fun runIfSelected(run: MyCollageItem.() -> Unit) {
        // run returns Unit, which is non-null, so the elvis branch runs only when no item was
        // found, and the sheet closes instead of acting.
        selectedItem?.run(run) ?: dismiss()
    }

    private fun trackSelectedAction(myCollageItem: MyCollageItem, button: String) {
        myCollageItem.collageDetail.label.let { source ->
            analytics.tapCollageOptions(button, source)
        }
    }

    private fun showBackupConfirmDialog(onPositiveButtonClicked: () -> Unit) {
        // Tapping the positive button runs the given action and then closes the sheet; cancelling
        // runs nothing.
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.backup_confirm_title))
            .setMessage(getString(R.string.backup_confirm_message))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.backup_confirm_positive)) { _, _ ->
                onPositiveButtonClicked.invoke()
                dismiss()
            }
            .create()
            .applyStyle()
            .setButtonColors(
                positiveButtonColor = MenuColors.dialogButton
            )
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ListBinding.inflate(inflater, container, false)

        // localId wins when both are set; cloud items are matched by parsing their name as a Long.
        selectedItem = when {
            localId != -100L -> listViewModel.items.value?.find { it.id == localId }
            cloudId != -100L -> collagesViewModel.items?.find { it.name.toLong() == cloudId }
            else -> null
        }

        // Setup continues after dismiss, so every menu callback goes through runIfSelected, and
        // submitList gets null and shows no rows.
        if (selectedItem == null) {
            logDebugWithTag("can not find the item with id: $id", TAG)
            dismiss()
        }

        val listener = object : MenuAdapter.MenuListener {
            override fun onEdit() {
                runIfSelected {
                    logDebugWithTag("On action menu bottom sheet clicked edit: $this", TAG)
                    trackSelectedAction(this, "edit")
                    collageViewModel.onCollageRemove(this)
                    dismiss()
                }
            }

            override fun onDuplicate() {
                runIfSelected {
                    logDebugWithTag("On action menu bottom sheet clicked duplicate: $this", TAG)
                    trackSelectedAction(this, "duplicate")
                    // Inside the receiver lambda, id is the selected item's id. This handler does
                    // not dismiss; the completionEvent observer closes the sheet when that event
                    // fires.
                    collageViewModel.fetchCollage(id)
                }
            }

            override fun onBackup() {
                runIfSelected {
                    logDebugWithTag("On action menu bottom sheet clicked backup: $this", TAG)
                    trackSelectedAction(this, "sync")

                    // Locale.ROOT keeps the lowercased segment name from changing with the device
                    // language.
                    val segment = actionViewModel.segment.value?.name?.lowercase(Locale.ROOT) ?: ""
                    analytics.backupTelveRen("action", segment)

                    val syncItemAction = {
                        collageViewModel.deleteCollage(id)
                    }
                    val showBackupDialogAction = {
                        showBackupConfirmDialog(syncItemAction)
                    }
                    // The view model gets showBackupDialogAction rather than the delete itself, so
                    // deleteCollage runs only if the view model invokes the callback and the user
                    // then confirms.
                    collageViewModel.onCollageSelected(this, showBackupDialogAction)
                    dismiss()
                }
            }

            override fun onDelete() {
                runIfSelected {
                    logDebugWithTag("On action menu bottom sheet clicked delete: $this", TAG)
                    trackSelectedAction(this, "delete")
                    collageViewModel.onCollageEdit(this)
                    dismiss()
                }
            }

            override fun onCancel() {
                logDebugWithTag("On action menu bottom sheet clicked cancel", TAG)
                dismiss()
            }
        }

        // Empty observer; the emitted value is not used here
        collageViewModel.cloudCollagesEmpty.observe(viewLifecycleOwner, Observer {})

        // Any completion emission closes the sheet, whichever action triggered it.
        collageViewModel.completionEvent.observe(viewLifecycleOwner, Observer {
            dismiss()
        })

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            actionMenuAdapter = MenuAdapter(listener)
            adapter = actionMenuAdapter
            // Adds a 34dp margin between menu rows.
            addItemDecoration(LinearMarginDecoration(34.dpToPx()))
        }

        actionMenuAdapter.submitList(selectedItem?.actions)

        return binding.root
    }
}
