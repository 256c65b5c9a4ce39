package consent

import io.reactivex.Observable

/**
 * The data privacy screen as the consent presenter drives it.
 */
interface ConsentView {
    /** The form actions: 1 accept, 2 decline, 3 back to the consent form. */
    fun getActionObservable(): Observable<Int>

    /** Shows the consent form; a cancelable one can be dismissed without answering. */
    fun showConsentForm(isCancelable: Boolean)

    fun showRefusalForm()

    /** Removes the form on show; false when none is shown. */
    fun dismissOverlay(): Boolean

    fun closeScreen()
}
