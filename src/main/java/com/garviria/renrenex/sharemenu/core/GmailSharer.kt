package com.garviria.renrenex.sharemenu.core

import android.content.Context
import com.garviria.renrenex.common.exception.AppNotInstalledException
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.util.file.FileUtils
import io.reactivex.Observable

/**
 * shareSettings must be non-null; a null value throws at construction.
 */
class GmailSharer(action: Int, shareSettings: ShareSettings?) : Sharer(action, shareSettings!!) {

    override fun shouldLogSavedFiles() = true

    override fun start(): Observable<Sharer> {
        // If gmail is not installed, we can stop and return here.
        return if (!isInstalled(
                activityResultHelper.context,
                "com.google.android.gm"
            )
        ) {
            // The sharer is marked as finished before the error is returned, so super.start()
            // never runs.
            markFinished(false)
            Observable.error(AppNotInstalledException("Gmail app is not installed"))
        } else {
            super.start()
        }
    }

    override fun prepare(context: Context): Observable<Sharer> {
        // Here the MIME type is what findActivityByPattern matches against; outputFile must
        // already be set.
        val type = if (FileUtils.isAnimatedMedia(outputFile!!.absolutePath)) "video/mp4" else "image/jpeg"
        val mediaInfo =
            findActivityByPattern(activityResultHelper.context, "com.google.android.gm", type)

        // Gmail can be installed yet have no matching activity; this is reported the same as a
        // missing app.
        if (mediaInfo == null) {
            markFinished(false)
            return Observable.error(AppNotInstalledException("Gmail app is not installed"))
        }
        return createShareObservable(this, mediaInfo)
    }
}
