/*
 * Contract for a request checked for readiness, launched with a code, then dismissed.
 */
package app.requests

import androidx.fragment.app.FragmentActivity

interface ActivityRequestHandler {
    fun isReady(): Boolean
    fun launch(activity: FragmentActivity, requestCode: Int, from: String)
    fun dismiss()
}
