package app.storage

import android.content.Context
import android.content.Intent

/**
 * Provides the activity that checks the app's permissions.
 */
object PermissionActivityProvider {

    /**
     * Stays null until setPermissionActivityClass runs; createIntent throws IllegalStateException
     * until then.
     */
    private var permissionActivityClass: Class<*>? = null

    @JvmStatic
    fun createIntent(context: Context): Intent {
        return Intent(
            context,
            permissionActivityClass
                ?: throw IllegalStateException("Should setup permissionActivityClassName when app start")
        )
    }

    /**
     * Setup activity of app for permission check pre-request
     */
    fun setPermissionActivityClass(permissionActivityClass: Class<*>?) {
        // Passing null clears it, so later createIntent calls throw.
        PermissionActivityProvider.permissionActivityClass = permissionActivityClass
    }
}
