package camera.permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.garviria.util.android.AppHolder

/**
 * Checks against the application context, so it needs no Activity and reads the current grant on
 * every call.
 */
class CameraPermissionChecker : CameraPermission {
    /**
     * Return true when the user has granted [Manifest.permission.CAMERA] to this app
     */
    override fun isGranted(): Boolean =
        ContextCompat.checkSelfPermission(AppHolder.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
