/*
 * Asks for the media permission and finishes once it is granted. If the starting intent has no
 * data, the caller gets RESULT_OK. Otherwise that data goes to PathRouteService. The grant is
 * checked on create, after returning from the settings screen, and on the system dialog's result.
 * While access is still denied, the screen stays open.
 */
package com.garviria.renrenex.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.binding.ActivityRequestPermissionBinding
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.helpers.PathRouteService
import permission.PermissionHelper

internal class RequestPermissionActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRequestPermissionBinding

    /**
     * Returns true only when access is granted and the activity is finishing, so callers can skip
     * asking again.
     */
    private fun finishIfPermitted(): Boolean {
        return when {
            PermissionHelper.isGranted(this) -> {
                when {
                    intent.data == null -> setResult(Activity.RESULT_OK)
                    else -> runCatching {
                        startService(PathRouteService.createRouteIntent(intent.data!!))
                    }
                }
                finish()
                true
            }
            else -> false
        }
    }

    private fun applyPermissionText(context: Context) {
        // Otherwise the layout's default text stays.
        if (PermissionHelper.requiresPhotoVideoPermission()) {
            binding.permissionText.text =
                context.getString(R.string.request_photo_video_permission)
        }
    }

    private fun setupClickListener() {
        binding.btnAllow.setOnClickListener {
            if (finishIfPermitted()) return@setOnClickListener
            val permissions = PermissionHelper.getPermissions(true)
            // Only the first permission in the list decides whether the system dialog or the
            // settings screen is used.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
            } else {
                // No rationale to show: open the helper's settings intent instead of the system dialog
                startActivityForResult(PermissionHelper.settingsIntent(), REQUEST_CODE)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // On returning from settings, the grant is checked again; if it is still denied, the
            // screen stays.
            REQUEST_CODE -> finishIfPermitted()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRequestPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyPermissionText(this)
        setupClickListener()
        // This runs after the listeners are set up, so an already granted user leaves at once.
        finishIfPermitted()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        when (requestCode) {
            REQUEST_CODE -> {
                when {
                    // Only the first result is checked; a denial or an empty result leaves the
                    // activity open for another try.
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        when {
                            intent.data == null -> setResult(Activity.RESULT_OK)
                            else -> runCatching {
                                startService(PathRouteService.createRouteIntent(intent.data!!))
                            }
                        }
                        finish()
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        private const val REQUEST_CODE = 200
    }
}
