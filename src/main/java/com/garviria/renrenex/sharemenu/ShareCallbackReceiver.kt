/*
 * Records which app the user picked in a share chooser. The broadcast intent carries the chosen
 * component, and its package name is passed to a ShareRecorder taken from ServiceLocator when the
 * receiver is constructed. Any exception while reading the extra or recording the choice is logged
 * and swallowed.
 */
package com.garviria.renrenex.sharemenu

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.garviria.util.ServiceLocator
import logging.Logger
import share.ShareRecorder

/**
 * Receives callback from share intent to record which app was chosen.
 */
class ShareCallbackReceiver : BroadcastReceiver() {
    private val shareRecorder: ShareRecorder = ServiceLocator[ShareRecorder::class.java]

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        if (intent == null) return
        try {
            // API 33 and later offers a typed getParcelableExtra overload. Older releases only
            // have the deprecated untyped form.
            val chosenComponent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    Intent.EXTRA_CHOSEN_COMPONENT,
                    ComponentName::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
            }
            // If the extra is missing, nothing is recorded.
            val packageName = chosenComponent?.packageName ?: return
            shareRecorder.insertChoice(packageName)
        } catch (e: Exception) {
            Logger.logError(TAG, "Failed to handle share callback", e)
        }
    }

    companion object {
        private val TAG = Logger.tag("ShareCallbackReceiver")
    }
}
