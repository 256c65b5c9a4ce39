package com.garviria.renrenex.sharemenu.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.garviria.renrenex.activities.login.FbLoginActivity
import com.garviria.renrenex.common.exception.AppNotInstalledException
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.file.FileUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.model.ShareContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import io.reactivex.Observable
import java.io.File
import com.facebook.share.Sharer.Result as ShareResult

/**
 * Present a share dialog to share the media to Facebook. If the user isn't logged in on Facebook,
 * the login activity is launched first.
 */
class FacebookSharer(action: Int, shareSettings: ShareSettings) : Sharer(action, shareSettings) {

    /**
     * Built in share() and shown by registerCallback() during prepare(); if it is still null then,
     * no dialog is shown.
     */
    private var pendingContent: ShareContent<*, *>? = null

    /**
     * Receives the forwarded activity results in prepare() so the dialog's callback is invoked.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    private var shareDialog: ShareDialog? = null

    override fun shouldLogSavedFiles() = true

    override fun getShareTitle(): String =
        activityResultHelper.getActivity().getString(R.string.dialog_title_share_to_facebook)

    // Save the media in full when sharing through the Facebook share dialog isn't possible.
    override fun requiresFullSave(): Boolean = !facebookAvailable

    /**
     * Whether sharing through the Facebook share dialog is possible. It's cleared when the share
     * dialog can't show the pending content.
     */
    private var facebookAvailable =
        AppEnvironment.isGoogleOrPicParty()

    override fun start(): Observable<Sharer> {
        return try {
            initShareDialog()

            // Before we share video or photo, ensure the user is logged in.
            // If the user is not logged in, launch login activity.
            if (!hasValidAccessToken()) {
                // Without a token, login is only offered when the share dialog can be used
                // afterwards.
                if (!facebookAvailable) {
                    throw AppNotInstalledException("Facebook app is not present on the device")
                }

                val intent = Intent(activityResultHelper.getActivity(), FbLoginActivity::class.java)
                // On this path the login result ends the run through setFinished, and
                // super.start() is not called.
                activityResultHelper.startForResult(intent, action)
                    .onTerminateDetach()
                    .filter { it.requestCode == action }
                    .map {
                        markFinished(it.resultCode == Activity.RESULT_OK)
                        this
                    }
            } else {
                // The user has already logged in. Continue to share.

                if (!facebookAvailable) {
                    throw AppNotInstalledException("Facebook app is not present on the device")
                }

                super.start()
            }
        } catch (e: Throwable) {
            // Exceptions thrown above, including AppNotInstalledException, are returned as an
            // error stream.
            return Observable.error(e)
        }
    }

    override fun prepare(context: Context): Observable<Sharer> {
        // This check sits outside the try, so it throws to the caller instead of returning an
        // error stream.
        if (!facebookAvailable) {
            throw AppNotInstalledException("Facebook app is not present on the device")
        }

        return try {
            // The dialog is shown only when share() has already built pendingContent.
            registerCallback()

            // No request-code filter here; every result is passed on so callbackManager can pick
            // out the dialog's own.
            activityResultHelper.resultStream.onTerminateDetach()
                .map {
                    // setResultOk runs before dispatch; an exception rethrown by
                    // FacebookShareCallback.onError would be raised inside this map.
                    resultOk = it.resultCode == Activity.RESULT_OK
                    callbackManager.onActivityResult(it.requestCode, it.resultCode, it.data)
                    this
                }
        } catch (e: Throwable) {
            return Observable.error(e)
        }
    }

    override fun share() : Observable<Sharer>{
        return super.share().map { sharer ->
            // Pre-check whether the Facebook share dialog can show the media; if it can't,
            // mark Facebook as unavailable.
            if (sharer.outputFile != null && exportProgress == 100 && facebookAvailable) {
                pendingContent = createShareContent(activityResultHelper.getActivity(), outputFile!!)

                initShareDialog()
                val content = pendingContent
                val dialog = shareDialog
                // If canShow fails, facebookAvailable is cleared, which makes requiresFullSave
                // true and makes prepare() throw.
                if (content != null && dialog != null && !dialog.canShow(content)) {
                    facebookAvailable = false
                }
            }
            this
        }
    }

    /**
     * The dialog is created once per sharer and reused, so the callback is registered on the
     * instance that is shown.
     */
    private fun initShareDialog() {
        if (shareDialog == null) {
            shareDialog = ShareDialog(activityResultHelper.getActivity())
        }
    }

    private fun hasValidAccessToken(): Boolean {
        // A missing token and an expired token both count as not logged in.
        val accessToken = AccessToken.getCurrentAccessToken() ?: return false
        return !accessToken.isExpired
    }

    /**
     * Register a callback and show the share dialog with the pending content.
     */
    private fun registerCallback() {
        initShareDialog()
        val content = pendingContent ?: return
        val dialog = shareDialog ?: return
        dialog.registerCallback(callbackManager, FacebookShareCallback())
        dialog.show(content)
    }

    /**
     * Create a shared content for the media so that share dialog can use these to send the media to
     * Facebook.
     */
    private fun createShareContent(context: Context, outputFile: File): ShareContent<*, *> {
        val fileUri = FileProvider.getUriForFile(
            context,
            AppEnvironment.AppAuthorities.getFileProviderAuthority(),
            outputFile
        )
        // Animated media goes as a video share, and anything else goes as a single photo.
        return if (FileUtils.isAnimatedMedia(outputFile.absolutePath)) {
            ShareVideoContent.Builder()
                .setVideo(
                    ShareVideo.Builder().setLocalUrl(fileUri).build()
                )
                .build()
        } else {
            SharePhotoContent.Builder().addPhoto(
                SharePhoto.Builder().setImageUrl(fileUri).build()
            ).build()
        }
    }

    private class FacebookShareCallback : FacebookCallback<ShareResult> {
        override fun onSuccess(result: ShareResult) {
            // Ignore this.
        }

        override fun onCancel() {
            // Ignore this.
        }

        override fun onError(e: FacebookException) {
            // Errors are rethrown while success and cancel are ignored.
            throw e
        }
    }

    companion object {
        private val TAG2 = FacebookSharer::class.java.name
    }
}
