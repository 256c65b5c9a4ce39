/*
 * Builds a titled alert with one positive button from strings stored in the fragment's arguments,
 * giving that button the listener set by newInstance.
 */
package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A one-button alert shown as a dialog fragment. The texts live in the arguments; the button
 * listener is held by this instance only.
 */
class AlertDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance. A fragment recreated by the framework gets its arguments back but
     * not this field, so its button then only closes the dialog.
     */
    private var buttonListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when the fragment was created without newInstance and so
        // has no arguments.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_BUTTON), buttonListener)
            .create()
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_BUTTON = "arg_button"

        @JvmStatic
        fun newInstance(
            title: String,
            message: String,
            buttonText: String,
            listener: DialogInterface.OnClickListener,
        ): AlertDialogFragment = AlertDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putString(ARG_BUTTON, buttonText)
            }
            buttonListener = listener
        }
    }
}
