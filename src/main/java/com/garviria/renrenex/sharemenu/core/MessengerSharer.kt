/*
 * Sends the media to Facebook Messenger through the Messenger SDK. prepare checks that Messenger
 * is installed, builds a FileProvider content URI for outputFile and launches the share with
 * action as its request code. The returned observable then waits for the matching activity result
 * and stores the outcome in resultOk.
 */
package com.garviria.renrenex.sharemenu.core

import android.app.Activity
import android.content.Context
import androidx.core.content.FileProvider
import com.garviria.renrenex.common.exception.AppNotInstalledException
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.file.FileUtils
import io.reactivex.Observable
import com.facebook.messenger.MessengerUtils
import com.facebook.messenger.ShareToMessengerParams

class MessengerSharer(action: Int, shareSettings: ShareSettings) : Sharer(action, shareSettings) {

    override fun shouldLogSavedFiles() = true

    override fun prepare(context: Context): Observable<Sharer> {
        // Any exception raised while building or launching the share, including a null outputFile,
        // is returned as an error observable instead of being thrown to the caller.
        return try {
            if (!isInstalled(activityResultHelper.getActivity())) {
                return Observable.error(AppNotInstalledException("Facebook Messenger is not present on the device"))
            }

            val mimeType =
                if (FileUtils.isAnimatedMedia(outputFile!!.absolutePath)) "video/mp4" else "image/jpeg"
            // Messenger receives a content URI granted through the app's FileProvider rather than
            // a raw file path.
            val fileUri = FileProvider.getUriForFile(
                context,
                AppEnvironment.AppAuthorities.getFileProviderAuthority(),
                outputFile!!
            )

            val messengerShareContentBuilder = ShareToMessengerParams.newBuilder(fileUri, mimeType)
            val messengerShareContent = messengerShareContentBuilder
                .setMetaData("{\"dummy\": \"dummy\"}")
                .build()
            MessengerUtils.shareToMessenger(
                activityResultHelper.getActivity(),
                action,
                messengerShareContent
            )

            // Results whose request code differs from action are dropped.
            activityResultHelper.resultStream.onTerminateDetach()
                .filter { it.requestCode == action }
                .map {
                    // A cancel also counts as success, so a user backing out of Messenger leaves
                    // resultOk true. Any other result code sets it to false.
                    resultOk = it.resultCode == Activity.RESULT_OK || it.resultCode == Activity.RESULT_CANCELED
                    this
                }
        } catch (e: Throwable) {
            return Observable.error(e)
        }
    }

    companion object {
        fun isInstalled(context: Context): Boolean {
            return MessengerUtils.hasMessengerInstalled(context)
        }
    }
}
