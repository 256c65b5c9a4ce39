package dialogs

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A loading dialog: an indeterminate spinner with a message. The arguments hold the message, whether
 * the user may dismiss it and the dialog theme (0 for the default).
 */
class PhotoAdderHintBinding : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        isCancelable = args.getBoolean(ARG_CANCELABLE)
        return ProgressDialog(requireContext(), args.getInt(ARG_THEME)).apply {
            isIndeterminate = true
            setMessage(getString(args.getInt(ARG_MESSAGE)))
            setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE))
        }
    }

    companion object {
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_CANCELABLE = "arg_cancelable"
        private const val ARG_THEME = "arg_theme"

        fun newInstance(messageRes: Int, cancelable: Boolean, theme: Int): PhotoAdderHintBinding =
            PhotoAdderHintBinding().apply {
                arguments = Bundle().apply {
                    putInt(ARG_MESSAGE, messageRes)
                    putBoolean(ARG_CANCELABLE, cancelable)
                    putInt(ARG_THEME, theme)
                }
            }
    }
}
