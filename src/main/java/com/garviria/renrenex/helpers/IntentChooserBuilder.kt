package com.garviria.renrenex.helpers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.github.zawadz88.activitychooser.MaterialActivityChooserActivity

/**
 * Opens a chooser activity for a target intent and gets its result back under the request code.
 * The extras go onto the chooser's own intent, next to the target intent.
 */
class IntentChooserBuilder(private val activity: Activity) {

    private var intent: Intent? = null
    private var extras: Bundle? = null
    private var chooserActivity: Class<out MaterialActivityChooserActivity> = MaterialActivityChooserActivity::class.java
    private var requestCode = 0

    fun setIntent(intent: Intent) = apply { this.intent = intent }

    fun setExtras(extras: Bundle) = apply { this.extras = extras }

    fun setChooserActivity(chooserActivity: Class<out MaterialActivityChooserActivity>) =
        apply { this.chooserActivity = chooserActivity }

    fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun start() {
        val chooserIntent = Intent(activity, chooserActivity)
            .putExtra(MaterialActivityChooserActivity.EXTRA_INTENT, intent)
        extras?.let { chooserIntent.putExtras(it) }
        activity.startActivityForResult(chooserIntent, requestCode)
    }
}
