package com.garviria.renrenex.purchase.iap

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message dialog with a positive and an optional negative button. The click listeners live in
 * the instance only, so a dialog recreated by the system closes itself.
 */
class IapDialog : DialogFragment() {

    private var title: String? = null
    private var content: String? = null
    private var positiveText: String? = null
    private var positiveClick: DialogInterface.OnClickListener? = null
    private var negativeText: String? = null
    private var negativeClick: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null && positiveText == null) {
            dismissAllowingStateLoss()
        }
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(positiveText, positiveClick)
            .apply { if (negativeText != null) setNegativeButton(negativeText, negativeClick) }
            .create()
    }

    companion object {
        fun create(
            title: String?,
            content: String?,
            positiveText: String,
            onClick: (DialogInterface, Int) -> Unit
        ): IapDialog = newInstance(title, content, positiveText, onClick, null, null)

        fun newInstance(
            title: String?,
            content: String?,
            positiveText: String,
            positiveClick: (DialogInterface, Int) -> Unit,
            negativeText: String?,
            negativeClick: ((DialogInterface, Int) -> Unit)?
        ): IapDialog = IapDialog().also {
            it.title = title
            it.content = content
            it.positiveText = positiveText
            it.positiveClick = DialogInterface.OnClickListener(positiveClick)
            it.negativeText = negativeText
            it.negativeClick = negativeClick?.let { click -> DialogInterface.OnClickListener(click) }
        }
    }
}
