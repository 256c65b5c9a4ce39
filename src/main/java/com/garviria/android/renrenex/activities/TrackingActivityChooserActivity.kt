/*
 * Activity chooser that, once the user picks a target, logs optional share analytics and returns
 * the chosen package name as the "share_to" extra in an OK result. Before letting the parent
 * handle the click, it copies a stream Uri from its own launch intent into the chooser's internal
 * intent. Callers pass analytics data as the "EventParams" string array and the shared content
 * under EXTRA_STREAM.
 */
package com.garviria.android.renrenex.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import com.garviria.android.renrenex.util.AnalyticsTracker
import com.github.zawadz88.activitychooser.MaterialActivityChooserActivity
import common.lang.functions.runSafely

class TrackingActivityChooserActivity: MaterialActivityChooserActivity() {
    override fun onActivityClicked(activity: ResolveInfo) {
        val resultIntent = Intent()
        resultIntent.putExtra("share_to", activity.activityInfo.packageName)

        val eventParams = intent.getStringArrayExtra("EventParams")

        // Only an array of exactly nine entries is forwarded, by position, to trackEventParams;
        // any other size or a missing extra is skipped without error.
        if(eventParams != null && eventParams.size == 9) {
            AnalyticsTracker.trackEventParams(eventParams[0],
                    eventParams[1],
                    eventParams[2],
                    eventParams[3],
                    eventParams[4],
                    eventParams[5],
                    eventParams[6],
                    eventParams[7],
                    eventParams[8])
        }

        AnalyticsTracker.trackShareTarget(activity.activityInfo.packageName)
        setResult(Activity.RESULT_OK, resultIntent)
        attachStreamToIntent()
        super.onActivityClicked(activity)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun attachStreamToIntent() {
        // hack: reach the activity chooser's private intent through reflection
        intent?.getParcelableExtra<Uri?>(EXTRA_STREAM)?.let { uri->
            runSafely {
                val declaredField = MaterialActivityChooserActivity::class.java.getDeclaredField("mIntent")
                declaredField.isAccessible = true
                (declaredField.get(this) as Intent).putExtra(Intent.EXTRA_STREAM, uri)
            }
        }
    }

    companion object {
        const val EXTRA_STREAM = "renrenex.intent.extra.STREAM"
    }
}
