/*
 * Decodes video frames with MediaMetadataRetriever and emits them as an RxJava Observable of
 * VideoFrame. setFrameSize sets the decode size and setTargetSize the output size; getFrames reads
 * both on subscribe, so set them first. Each frame is scaled to the target height and
 * center-cropped to the target width.
 */
package media.frames

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.garviria.common.MediaTime.Companion.MicroSecond
import io.reactivex.Observable
import kotlin.math.max
import kotlin.math.min

class VideoFrameExtractor(private val context: Context, private val filePath: Uri) : Releasable {
    /**
     * Opened once at construction and shared by every subscription until release.
     */
    private val retriever: MediaMetadataRetriever = MediaMetadataRetriever().apply {
        setDataSource(context, filePath)
    }
    private var frameWidth: Int = 0
    private var frameHeight: Int = 0

    private var targetWidth = 0f
    private var targetHeight = 0f

    fun getFrames(startTime: Long, endTime: Long, timeSteps: Long): Observable<VideoFrame> {

        return Observable.create<VideoFrame> { emitter ->
            val endTimeRounded = endTime - endTime % timeSteps

            // The end is rounded down to a multiple of timeSteps and excluded: start 0, end 2500,
            // step 1000 gives frames at 0 and 1000 only.
            for (microTime in startTime until endTimeRounded step timeSteps) {
                // Stops decoding once the subscriber disposes.
                if (emitter.isDisposed)
                    break
                // A time whose frame fails to decode is skipped without ending the stream.
                val frame = extractFrame(retriever, microTime) ?: continue

                val scaleFrame = frame.cropToSize(targetWidth, targetHeight)
                emitter.onNext(VideoFrame(MicroSecond(microTime), scaleFrame))
            }
            emitter.onComplete()
        }
    }

    private fun extractFrame(
            retriever: MediaMetadataRetriever, microTime: Long): Bitmap? {
        return try {
            // OPTION_PREVIOUS_SYNC takes the sync frame at or before the time, so its picture may
            // predate the emitted time.
            return retriever.getScaledFrameAtTime(
                    microTime, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, frameWidth, frameHeight)
        } catch (error: RuntimeException) {
            null
        }
    }

    /**
     * Scale a bitmap to a given view height and crop its width around the center.
     */
    private fun Bitmap.cropToSize(width: Float, height: Float): Bitmap {
        // scale to fit the view height
        val scale = this.height / height
        val bitmapHeight = height

        // scale first then crop
        val aspectRatio = this.width / this.height.toFloat()
        // E.g. 1920x1080 to 100x100: scale 10.8, width about 177.8, crop left 38, giving a 100x100
        // bitmap.
        val bitmapWidthTemp = aspectRatio * bitmapHeight

        // crop the extra width equally from both sides
        val remainderWidth = bitmapWidthTemp - width
        // Narrower frames get no crop; the min below keeps the width inside the scaled bitmap.
        val bitmapCropLeft = max(remainderWidth / 2, 0f)

        // now scale the bitmap first
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val scaledBitmap = Bitmap.createScaledBitmap(
                this,
                (this.width / scale).toInt(),
                (this.height / scale).toInt(),
                false)

        // crop the scaled bitmap
        return Bitmap.createBitmap(
                scaledBitmap,
                bitmapCropLeft.toInt(),
                0,
                min(width.toInt(), scaledBitmap.width - bitmapCropLeft.toInt()),
                height.toInt())

    }

    override fun release() {
        retriever.release()
    }
    fun setTargetSize(width: Float, height: Float) {
        this.targetWidth = width
        this.targetHeight = height
    }

    fun setFrameSize(width: Int, height: Int) {
        this.frameWidth = width
        this.frameHeight = height
    }

}
