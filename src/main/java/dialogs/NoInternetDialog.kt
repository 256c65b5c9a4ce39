package dialogs

import android.view.View
import ui.popup.PopupDialogFragment

/**
 * The no-connection popup, laid out over [rootView].
 */
class NoInternetDialog(
    layoutId: Int,
    dimenWidth: Int,
    dimenHeight: Int,
    rootView: View? = null,
) : PopupDialogFragment(layoutId, dimenWidth, dimenHeight, alignedView = rootView)
