/*
 * Reports support for an application context, returning false in every case.
 */
package app.util2

import android.content.Context

object AppSupport {
    @JvmStatic
    fun isSupported(applicationContext: Context): Boolean {
        return false
    }
}
