package launcher

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A two-button alert that the launcher shows as a dialog fragment. The texts live in the
 * arguments; the click listeners are held by this instance only, so a dialog restored after
 * process death closes on a tap without calling them.
 */
class LauncherDialog : DialogFragment() {

    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_POSITIVE), positiveListener)
            .setNegativeButton(args.getString(ARG_NEGATIVE), negativeListener)
            .create()
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_POSITIVE = "arg_positive"
        private const val ARG_NEGATIVE = "arg_negative"

        @JvmStatic
        fun create(
            title: String,
            message: String,
            positiveText: String,
            positiveListener: DialogInterface.OnClickListener,
            negativeText: String,
            negativeListener: DialogInterface.OnClickListener,
        ): LauncherDialog = LauncherDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putString(ARG_POSITIVE, positiveText)
                putString(ARG_NEGATIVE, negativeText)
            }
            this.positiveListener = positiveListener
            this.negativeListener = negativeListener
        }
    }
}
