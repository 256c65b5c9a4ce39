package com.garviria.renrenex.sharemenu.core

import android.content.Context
import com.garviria.renrenex.common.exception.AppNotInstalledException
import com.garviria.renrenex.sharemenu.ShareSettings
import io.reactivex.Observable

/**
 * Shares the media through Instagram's share handler.
 */
class InstagramSharer(action: Int, shareSettings: ShareSettings?) : Sharer(action, shareSettings!!) {

    override fun shouldLogSavedFiles() = true

    override fun start(): Observable<Sharer> {
        // If instagram is not installed, we can stop and return here.
        return if (!isInstalled(
                activityResultHelper.context,
                "com.instagram.android"
            )
        ) {
            // The sharer is marked as finished and the error is returned without calling
            // super.start().
            markFinished(false)
            Observable.error(AppNotInstalledException("Instagram app is not installed"))
        } else {
            super.start()
        }
    }

    override fun prepare(context: Context): Observable<Sharer> {
        // This matches any Instagram activity whose name contains ".ShareHandler".
        val mediaInfo = findActivityByPattern(activityResultHelper.context, "com.instagram.android", ".*\\.ShareHandler.*")
        if (mediaInfo == null) {
            markFinished(false)
            // A missing handler is reported as IllegalStateException, not the
            // AppNotInstalledException used in start().
            return Observable.error(IllegalStateException("Instagram app is not installed"))
        }
        return createShareObservable(this, mediaInfo)
    }

    companion object
}
