/*
 * Uploads the saved collage to the app's own service behind a login step. start launches
 * PicLoginActivity for upload and sets finished from whether it returned RESULT_OK. prepare reads
 * the output file on an IO thread and serialises the collage's server structure as UTF-8 metadata.
 * It then calls PicApiHelper.createAndShare with the caption as the description. The action asks
 * for a full save and for saved files to be logged, and takes its dialog title from a string
 * resource.
 */
package com.garviria.renrenex.sharemenu.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import auth.AuthHelper
import auth.DefaultAuthHelper
import com.garviria.renrenex.auth.PicLoginActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.SharedCollage
import com.garviria.renrenex.model.gson.serverStructure
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.renrenex.util.network.PicApiHelper
import com.garviria.util.android.ext.compressToBytes
import com.garviria.util.file.FileUtils
import com.garviria.util.rxutil.subscribeIoObservable
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream

class RenreNexShareAction(action: Int, shareSettings: ShareSettings?)
    : Sharer(action, shareSettings!!) {
    //region Constants
    override fun requiresFullSave(): Boolean = true

    override fun shouldLogSavedFiles(): Boolean = true

    override fun getShareTitle(): String =
        activityResultHelper.getActivity().getString(R.string.dialog_title_share_to_renrenex)
    //endregion

    //region Method
    override fun prepare(context: Context): Observable<Sharer> =
        try {
            Observable.fromCallable { writeAndShare(this, context) }
                    .onTerminateDetach()
                    .subscribeIoObservable()
        } catch (err: Throwable) {
            Observable.error(err)
        }

    override fun start(): Observable<Sharer> {
        return try {
            val intent = Intent(activityResultHelper.getActivity(), PicLoginActivity::class.java)
            intent.putExtra("key_pic_login_purpose", PicLoginActivity.PIC_LOGIN_FOR_UPLOAD)
            intent.putExtra("from","sharing")
            // Only results whose request code equals `action` pass through, so results for other
            // requests on the same helper are ignored. A cancelled login still emits this action,
            // with finished false.
            activityResultHelper.startForResult(intent, action)
                    .onTerminateDetach()
                    .filter { it.requestCode == action }
                    .map {
                        finished = it.resultCode == Activity.RESULT_OK
                        this
                    }
        } catch (err: Throwable) {
            Observable.error(err)
        }
    }

    //endregion

    //region Private Method
    private fun writeAndShare(action: RenreNexShareAction, context: Context): Sharer {
        val outFile = action.outputFile!!

        val authHelper = DefaultAuthHelper()
        // A missing collage or caption gives an empty description here. The metadata step below
        // uses !!, so a missing collage still throws, and fromCallable turns that into an error.
        val description = action.collageRef?.get()?.caption ?: ""
        val metadata = action.collageRef!!.get()!!.serverStructure.toByteArray(Charsets.UTF_8)
        action.createCollageAndShare(outFile, authHelper, description, metadata, context)
        action.resultOk = true
        return action
    }

    private fun createCollageAndShare(outFile: File,
                                      authHelper: AuthHelper,
                                      description: String,
                                      metadata: ByteArray,
                                      context: Context): SharedCollage {
        // Animated media is uploaded as the file's raw bytes so all its frames are kept. Any other
        // file is decoded to a bitmap and re-encoded with compressToBytes.
        val bitmap: ByteArray = if (FileUtils.isAnimatedMedia(outFile.toString())) {
            FileUtils.readStream(FileInputStream(outFile))
        } else {
            decodeBitmap(outFile).compressToBytes()
        }
        return PicApiHelper.createAndShare(context,
                               bitmap,
                               metadata,
                               description,
                               authHelper)
    }
    //endregion
}
