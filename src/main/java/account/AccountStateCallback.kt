/*
 * Declares context-taking lifecycle hooks, from preparation through release, plus an isEnabled
 * check for account state handling.
 */
package account

import android.content.Context

interface AccountStateCallback {
    fun onPrepare(context: Context)
    fun isEnabled(): Boolean
    fun onBind(context: Context)
    fun onUnbind(context: Context)
    fun onStart(context: Context)
    fun onSync(context: Context)
    fun onStop(context: Context)
    fun onRefresh(context: Context)
    fun onReset(context: Context)
    fun onRelease(context: Context)
}
