package accountsetup

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import com.garviria.renrenex.google_beta.R
import com.garviria.util.android.ext.dpToPx
import ui.popup.PopupDialogFragment

/**
 * Built with cancelable set to false, so each of the two buttons dismisses the dialog itself. The
 * set-up button answers the host as the fragment result [REQUEST_KEY], which also reaches the host
 * of a dialog that the system rebuilt (a turned device, a restored process).
 */
class AccountSetupDialog : PopupDialogFragment(
    layoutId = R.layout.dialog_account_setup,
    dimenWidth = R.dimen.dialog_account_setup_width,
    dimenHeight = R.dimen.dialog_account_setup_height
) {

    init {
        isCancelable = false
    }

    private fun TextView.setUnderlinedText(text: String) {
        val spannableString = SpannableString(text).also {
            // The underline covers the whole string, from index 0 to its length.
            it.setSpan(UnderlineSpan(), 0, text.length, 0)
        }

        this.text = spannableString
    }

    /**
     * The result is set before dismiss, while the dialog is still attached.
     */
    private fun onCtaClick(view: View) {
        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle())
        dismiss()
    }

    private fun onLaterClick(view: View) {
        dismiss()
    }

    override fun getSideMargin() = 32.dpToPx()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctaButton = view.findViewById<View>(R.id.ctaButton)
        val laterButton = view.findViewById<TextView>(R.id.textSetupLater)

        val fbString = getString(R.string.fb_popup_alt_action)
        laterButton.setUnderlinedText(fbString)

        ctaButton.setOnClickListener { onCtaClick(it) }
        laterButton.setOnClickListener { onLaterClick(it) }
    }

    companion object {
        const val REQUEST_KEY = "account_setup_cta"
    }
}
