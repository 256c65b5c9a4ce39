/*
 * Finds face regions of interest for a local image and reuses a stored record when its saved
 * modification time matches the file's current one. On a miss, detectRoiWithFaceDetector decodes a
 * small bitmap and runs the face detector through a suspended callback. updateDetectionResult then
 * scores each face's clearness, saves the metadata to the store and returns Ready. Failures other
 * than cancellation become Pending. The blur detector holds state, so setImage has to run before
 * any clearness query.
 */
package com.garviria.renrenex.imageanalyzer

import android.content.Context
import android.graphics.Bitmap
import app.data.roi.ImageAnalysisStore
import com.garviria.common.CBRect
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.ext.getDateModified
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class FaceRoiHelper(
    private val context: Context,
    private val repository: ImageAnalysisStore,
    private val blurImageDetector: BlurImageDetector,
) {
    companion object {
        private val TAG = checkTag("FaceRoiHelper")
    }

    private val elroDor = ElroDor.newResourcerManager()

    /**
     * Classification mode ALL is what fills in the smiling and eye-open probabilities read in
     * updateDetectionResult.
     */
    private val faceDetector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .build()
    )

    suspend fun detectRoi(imageUrl: String): RoiResult {
        val cachedMetadata = repository.findRecord(imageUrl)
        val cachedDateModified = cachedMetadata?.lastModifiedTimestamp ?: 0L

        val fileDateModified = context.contentResolver.getDateModified(imageUrl)

        // A stored record counts only if its timestamp equals the file's. Any change to the file
        // forces detection again, and saveRecord then overwrites the old record.
        return if (cachedMetadata != null && cachedDateModified == fileDateModified) {
            RoiResult.Ready(cachedMetadata)
        } else {
            // Any failure here other than cancellation, such as a non-static image or a detector
            // error, becomes Pending instead of propagating to the caller.
            val result = runCatching {
                detectRoiWithFaceDetector(imageUrl)
            }.getOrElse {
                // Rethrowing cancellation keeps a cancelled coroutine from being reported as
                // Pending.
                if (it is CancellationException) throw it
                // Log and fall back to a pending result
                logError("Face detection failed with $imageUrl", throwable = it)
                RoiResult.Pending(imageUrl)
            }
            result
        }
    }

    /**
     * With the record gone, the next detectRoi call for this url runs detection again.
     */
    fun removeDetectionResult(imageUrl: String) {
        repository.deleteRecord(imageUrl)
    }

    private suspend fun detectRoiWithFaceDetector(
        imageUrl: String,
    ): RoiResult {
        // The cast fails for anything that is not a BitmapHolder, and error then throws. detectRoi
        // catches that and returns Pending.
        val image = elroDor.load(url = imageUrl, DisplaySize.SMALL)
            .awaitImage() as? BitmapHolder
            ?: error("Not a static image url: $imageUrl")
        val bitmap = image.data

        // Rotation 0 runs the bitmap as it is, so the face boxes use this SMALL bitmap's pixel
        // coordinates, the same ones stored in imageSize.
        val inputImage = InputImage.fromBitmap(bitmap, 0)

        // suspendCoroutine turns the detector's success and failure listeners into a suspending
        // call. A detector failure resumes with an exception, which reaches detectRoi.
        val faces = suspendCoroutine<List<Face>> { continuation ->
            val start = System.currentTimeMillis()
            faceDetector.process(inputImage)
                .addOnSuccessListener { faces ->
                    continuation.resume(faces)
                    logDebug(
                        TAG,
                        msg = "face detection - ${System.currentTimeMillis() - start}ms - ${faces.isNotEmpty()}"
                    )
                }
                .addOnFailureListener { throwable -> continuation.resumeWithException(throwable) }
        }
        return updateDetectionResult(imageUrl, bitmap, faces)
    }

    private suspend fun updateDetectionResult(
        url: String,
        image: Bitmap,
        faces: List<Face>,
    ): RoiResult {
        // This must come before the getRegionClearness calls below, which measure regions of this
        // bitmap.
        blurImageDetector.setImage(image)

        val faceRegions = faces.mapTo(ArrayList(faces.size)) { face ->
            val roi = face.boundingBox.let { CBRect(it.left, it.top, it.right, it.bottom) }
            // If a clearness query fails, that face gets clearness 0f, while cancellation still
            // propagates.
            val clearness =
                runCatching { blurImageDetector.getRegionClearness(roi) }
                    .getOrElse { if (it is CancellationException) throw it else 0f }
            val info = FaceAttributes(
                smileProb = face.smilingProbability ?: 0f,
                eyeOpenProb = face.let { (face.leftEyeOpenProbability ?: 0f) + (face.rightEyeOpenProbability ?: 0f) } / 2f,
                horizontalRotationDegree = face.headEulerAngleY,
                verticalRotationDegree = face.headEulerAngleX
            )

            FaceRegion(
                region = roi,
                clearness = clearness,
                faceInfo = info
            )
        }

        val metadata = ImageRoiMetadata(
            url = url,
            lastModifiedTimestamp = context.contentResolver.getDateModified(url),
            imageSize = CBSize(image.width, image.height),
            rois = faceRegions
        )

        repository.saveRecord(metadata)
        return RoiResult.Ready(metadata)
    }
}
