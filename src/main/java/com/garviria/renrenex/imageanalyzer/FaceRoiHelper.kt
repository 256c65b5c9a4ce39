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

    private val elroDor = ElroDor.getInstance()

    private val faceDetector = sj.c_2.a(
        sj.e_2.a_2()
            .c(2)
            .b(1)
            .a()
    )

    suspend fun detectRoi(imageUrl: String): RoiResult {
        val cachedMetadata = repository.findRecord(imageUrl)
        val cachedDateModified = cachedMetadata?.lastModifiedTimestamp ?: 0L

        val fileDateModified = context.contentResolver.getDateModified(imageUrl)

        // The cache is reused only when a record exists and its stored timestamp equals the file's
        // current one; otherwise detection runs again. A missing record reads as 0L.
        return if (cachedMetadata != null && cachedDateModified == fileDateModified) {
            RoiResult.Ready(cachedMetadata)
        } else {
            // Any failure here, such as a non-static image or a detector error, becomes Pending
            // instead of propagating to the caller.
            val result = runCatching {
                detectRoiWithFaceDetector(imageUrl)
            }.getOrElse {
                // Log and fall back to a pending result
                logError("Face detection failed with $imageUrl", throwable = it)
                RoiResult.Pending(imageUrl)
            }
            result
        }
    }

    fun removeDetectionResult(imageUrl: String) {
        repository.deleteRecord(imageUrl)
    }

    private suspend fun detectRoiWithFaceDetector(
        imageUrl: String,
    ): RoiResult {
        val image = elroDor.load(url = imageUrl, DisplaySize.SMALL)
            .awaitImage() as? BitmapHolder
            ?: error("Not a static image url: $imageUrl")
        val bitmap = image.getBitmap()

        val inputImage = qj.a_2.a(bitmap, 0)

        // Bridges the detector's callback API to a suspend call. A failure resumes with the
        // exception, which detectRoi turns into Pending.
        val faces = suspendCoroutine<List<sj.a_2>> { continuation ->
            val start = System.currentTimeMillis()
            faceDetector.J(inputImage)
                .addOnSuccessListener { faces ->
                    continuation.resume(faces)
                    logDebug(
                        TAG,
                        msg = "face detection - ${System.currentTimeMillis() - start}ms - ${faces.isNotEmpty()}"
                    )
                }
                .addOnFailureListener { throwable -> continuation.resumeWithException(throwable) }
        }
        val faceDetected = updateDetectionResult(imageUrl, bitmap, faces)

        return faceDetected
    }

    private suspend fun updateDetectionResult(
        url: String,
        image: Bitmap,
        faces: List<sj.a_2>,
    ): RoiResult {
        // This must be set before the per-face clearness queries below, which measure regions of
        // this bitmap.
        blurImageDetector.setImage(image)

        val faceRegions = faces.mapTo(ArrayList(faces.size)) { face ->
            val roi = face.a().let { CBRect(it.left, it.top, it.right, it.bottom) }
            // A clearness error scores that face 0 instead of failing the whole result.
            val clearness =
                runCatching { blurImageDetector.getRegionClearness(roi) }
                    .getOrDefault(0f)
            val info = FaceAttributes(
                happyProbability = face.h()?.toFloat() ?: 0f,
                eyeOpenProbability = face.let { (face.f() ?: 0f) + (face.g() ?: 0f) } / 2f,
                rotationHorizontal = face.d(),
                rotationVertical = face.c()
            )

            FaceRegion(
                roi = roi,
                clearness = clearness,
                info = info
            )
        }

        val metadata = ImageRoiMetadata(
            imageUrl = url,
            lastModifiedTimestamp = context.contentResolver.getDateModified(url),
            originalSize = CBSize(image.width, image.height),
            faces = faceRegions
        )

        repository.saveRecord(metadata)
        return RoiResult.Ready(metadata)
    }
}
