package app.requests

import androidx.fragment.app.FragmentActivity

/**
 * The Facebook account the app may be connected to.
 */
interface FacebookAccount {
    val isConnected: Boolean

    /**
     * Starts the login from [activity]; [from] names the screen that asked for it.
     */
    fun start(activity: FragmentActivity, requestCode: Int, from: String)

    fun disconnect()
}
