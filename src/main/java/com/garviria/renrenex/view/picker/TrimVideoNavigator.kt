/*
 * Opens the video trimmer for the requested segment and reports the chosen range back as a
 * TimeRange. When the segment has a usable source URL, launch starts the trim activity under
 * request code 22. Otherwise it settles the request's completion and shows an unavailable message.
 * handleResult reads start, end and mute from the returned Intent, then loads the video's info to
 * get its duration. The result is delivered only after that load finishes.
 */
package com.garviria.renrenex.view.picker

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.garviria.renrenex.editor.pickers.external.TimeRange
import com.garviria.renrenex.editor.pickers.external.VideoSegment
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.teldario.TrimVideoActivity
import app.video.AndroidMediaFile
import app.video.VideoInfoReader
import kotlin.Unit
import activityresult.ActivityResultHolder
import activityresult.PickerStep

class TrimVideoNavigator(private val trimVideoWidget: EditorRequest<VideoSegment, TimeRange>,
                         private val activity: Activity,
                         private val _activityResultHolder: ActivityResultHolder?) : PickerStep() {

    override val activityResultHolder: ActivityResultHolder? = _activityResultHolder

    override val requestCode: Int = 22

    override fun launch() {
        val segment = trimVideoWidget.param
        if (segment.isSourceUrlAvailable) {
            val intent = TrimVideoActivity.createIntent(
                    activity,
                    segment.sourceUrl,
                    segment.isMute,
                    segment.startTime,
                    segment.endTime,
                    segment.hasOtherUnMutedVideo
            )
            activity.startActivityForResult(intent, requestCode)
        } else {
            // The request is settled before the dialog appears; the OK handler does nothing, so
            // the button only dismisses the dialog.
            trimVideoWidget.completion.onSuccess(Unit)
            AlertDialog.Builder(activity)
                    .setMessage(R.string.video_unavailable)
                    .setPositiveButton(R.string.general_ok, ::onOkClicked)
                    .show()
        }
    }

    private fun onOkClicked(di: DialogInterface, i: Int) {}

    override fun cancel() {
        trimVideoWidget.completion.onSuccess(Unit)
    }

    override fun handleResult(data: Intent) {
        val startTimeMilli = data.getIntExtra("start", 0)
        // Missing extras default to a 0 to 15000 ms range, unmuted.
        val endTimeMilli = data.getIntExtra("end", 15 * 1000)
        val isMute = data.getBooleanExtra("isMute",
                                          false)

        // The URI comes from the request's segment, not from the returned Intent.
        val videoUri = Uri.parse(trimVideoWidget.param.sourceUrl)
        // Both callbacks deliver a result. On success, the duration in milliseconds is converted
        // with toInt, e.g. 20500 stays 20500. On failure, the duration is 0 and the trim values
        // are kept.
        VideoInfoReader.loadVideoInfo(AndroidMediaFile(activity, videoUri))
            .subscribe({ videoInfo ->
                           val result = TimeRange(
                               videoInfo.duration.timeInMilli.toInt(),
                               startTimeMilli,
                               endTimeMilli,
                               isMute
                           )
                           trimVideoWidget.result.onSuccess(result)
                       },
                       {
                           val result = TimeRange(0, // we use 0 to identify invalid video duration
                               startTimeMilli, endTimeMilli, isMute)
                           trimVideoWidget.result.onSuccess(result)
                       })
    }

}
