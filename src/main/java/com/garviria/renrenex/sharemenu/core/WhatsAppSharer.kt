/*
 * Share target that requires one specific package to be installed. start and prepare both fail
 * with AppNotInstalledException and leave finished false when no matching share activity exists.
 * prepare launches the share intent directly, and saved files are logged.
 */
package com.garviria.renrenex.sharemenu.core

import android.content.Context
import com.garviria.renrenex.common.exception.AppNotInstalledException
import com.garviria.renrenex.sharemenu.ShareSettings
import io.reactivex.Observable

/**
 * A null shareSettings throws here because of the non-null assertion.
 */
class WhatsAppSharer(action: Int, shareSettings: ShareSettings?) : Sharer(action, shareSettings!!) {

    override fun shouldLogSavedFiles() = true

    override fun start(): Observable<Sharer> {
        // Checks that the package has an ACTION_SEND image handler before running the base start.
        if (!isInstalled(activityResultHelper.getActivity(), "com.whatsapp")) {
            finished = false
            return Observable.error(AppNotInstalledException("WhatsApp app is not installed"))
        }
        return super.start()
    }

    /**
     * WhatsApp special treatment. If the WhatsApp is not installed, return an Error.
     */
    override fun prepare(context: Context): Observable<Sharer> {
        val info = findActivity(activityResultHelper.getActivity(), "com.whatsapp") ?: run {
            finished = false
            return Observable.error(AppNotInstalledException("WhatsApp app is not installed"))
        }
        // prepare opens the share activity itself, and emits the sharer once a result with the
        // matching request code returns.
        return createShareObservable(this, info)
    }
}
