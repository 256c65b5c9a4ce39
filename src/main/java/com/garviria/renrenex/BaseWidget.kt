package com.garviria.renrenex

import android.content.Context
import com.garviria.util.config.ConfigPrefs
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * The badge on the launcher icon. A push that arrives while notifications are allowed sets
 * pref_has_notification_badge and a count of one; show() puts the icon in step with that flag.
 */
class BaseWidget(private val context: Context) {

    fun show() {
        if (ConfigPrefs.getBoolean(context, "pref_has_notification_badge", false)) {
            ShortcutBadger.applyCount(context, 1)
        } else {
            ShortcutBadger.removeCount(context)
        }
    }
}
