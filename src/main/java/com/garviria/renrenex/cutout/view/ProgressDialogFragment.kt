/*
 * Popup progress dialog that shows either a circular bar or an indeterminate ProgressBar, and
 * handles the back key itself. Mode requests made before the views exist are stored and replayed
 * in onViewCreated once both bars are looked up. The key listener is attached in onResume, when
 * the dialog object is available. Releasing back dismisses the dialog and then notifies
 * onBackPressListener.
 */
package com.garviria.renrenex.cutout.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.garviria.renrenex.cutout.CutoutDialogStyle
import com.garviria.renrenex.cutout.CutoutViewIds
import ui.popup.PopupDialogFragment

internal class ProgressDialogFragment(
    dimenWidth: Int,
    dimenHeight: Int,
    onDismissHandler: (() -> Unit)? = null,
    private val onBackPressListener: (() -> Unit)? = null,
    alignedView: View? = null,
) : PopupDialogFragment(
    CutoutDialogStyle.progressDialog,
    dimenWidth,
    dimenHeight,
    onDismissHandler,
    alignedView,
) {

    private var circularProgressBar: CircularProgressBar? = null
    private var progressBar: ProgressBar? = null
    /**
     * The last mode requested while the views were missing; the default false shows the circular
     * bar.
     */
    private var pendingIndeterminate = false

    private fun handleKeyEvent(di: DialogInterface, keyCode: Int, event: KeyEvent) = when (keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            if (event.action == KeyEvent.ACTION_UP) {
                dismiss()
                onBackPressListener?.invoke()
            }
            // Back key-down events are consumed as well, so only the release acts and the default
            // back handling never runs.
            true
        }

        else -> false
    }

    fun setIndeterminate(indeterminate: Boolean) {
        val circular = circularProgressBar
        val progress = progressBar
        if (circular != null && progress != null) {
            // The two bars are mutually exclusive: exactly one is visible after this call.
            circular.isVisible = !indeterminate
            progress.isVisible = indeterminate
        } else {
            // Views are not created yet; applied in onViewCreated
            pendingIndeterminate = indeterminate
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.setOnKeyListener(::handleKeyEvent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        circularProgressBar = view.findViewById(CutoutViewIds.circularProgressBar)
        progressBar = view.findViewById(CutoutViewIds.progressBar)
        setIndeterminate(pendingIndeterminate)
    }
}
