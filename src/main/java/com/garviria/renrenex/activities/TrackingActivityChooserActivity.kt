/*
 * Extends the material activity chooser so that picking a target app also records share analytics
 * and reports the choice back to the caller. When a target is clicked, pending share-menu logs are
 * flushed, a share event is sent, RESULT_OK is set with the chosen package name, and any stream
 * Uri from this activity's own intent is copied into the chooser's target intent before the
 * superclass handles the click.
 */
package com.garviria.renrenex.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.sharemenu.ShareMenuAnalytics
import com.github.zawadz88.activitychooser.MaterialActivityChooserActivity
import org.koin.android.ext.android.inject
import app.util.tryOrNull

class TrackingActivityChooserActivity : MaterialActivityChooserActivity() {

    private val analytics: AnalyticsEvents by inject()

    private fun attachStreamToIntent() {
        // Read under an app-specific key; when it is absent, nothing is attached and the target
        // intent is left unchanged.
        val extraStreamUri: Uri? = intent?.getParcelableExtra("renrenex.intent.extra.STREAM")

        // The chooser keeps its target intent in a private field, so the uri is copied into it via reflection.
        extraStreamUri?.let { uri ->
            tryOrNull {
                val f = MaterialActivityChooserActivity::class.java.getDeclaredField("mIntent")
                f.isAccessible = true
                val mIntent = f.get(this) as Intent
                mIntent.putExtra(Intent.EXTRA_STREAM, uri)
            }
        }
    }

    override fun onActivityClicked(activity: ResolveInfo) {
        // The caller receives the chosen app's package name under "share_to".
        val data = Intent().apply {
            putExtra(
                "share_to",
                activity.activityInfo.packageName
            )
        }

        ShareMenuAnalytics.sendPendingLog()
        analytics.shareFromMore(activity.activityInfo.packageName)
        // The result and the stream extra are set before the superclass call so both are in place
        // while the superclass handles the click.
        setResult(Activity.RESULT_OK, data)
        attachStreamToIntent()
        super.onActivityClicked(activity)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish is called explicitly after the superclass has handled the back press.
        finish()
    }

    companion object
}
