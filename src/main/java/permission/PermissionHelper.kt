package permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.garviria.util.android.AppHolder

/**
 * The storage permissions that reading the device's photos needs: the media permissions from
 * Android 13 on, the external storage one before.
 */
object PermissionHelper {

    /**
     * From Android 13 on, photos and videos are asked for by their own permissions.
     */
    fun requiresPhotoVideoPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun getPermissions(includeVideo: Boolean): Array<String> = when {
        !requiresPhotoVideoPermission() -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        includeVideo -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    }

    /**
     * True when every permission that [getPermissions] asks for, videos included, is granted.
     */
    fun isGranted(context: Context): Boolean = getPermissions(true).all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun hasStoragePermission(context: Context): Boolean = isGranted(context)

    /**
     * Opens this app's page in the system settings, where a permission denied for good can be granted.
     */
    fun settingsIntent(): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", AppHolder.appContext.packageName, null))
}
