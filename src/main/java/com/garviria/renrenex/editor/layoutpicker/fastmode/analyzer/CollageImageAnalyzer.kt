/*
 * Derives a colour palette from a set of photos and supplies a caption for them. extractPalette
 * scales the photos into a single row on a small square collage, using placePhotos.
 * extractCollagePalette then captures that collage through the task scheduler, decodes the
 * resulting file into a bitmap, and passes the bitmap to ImageAnalyzer inside a coroutine-backed
 * Single. pickMessage does not use this path and simply delegates to the message picker.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer

import android.graphics.Bitmap
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.CaptureCollageRequest
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.imageanalyzer.ColorPalette
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.android.ext.decodeFile
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle

class CollageImageAnalyzer(
    private val captureTaskScheduler: CaptureTaskScheduler,
    private val imageAnalyzer: ImageAnalyzer,
    private val imageToTextAnalyzer: RandomMessagePicker,
) {
    companion object {
        /**
         * Side length in pixels of both the square collage and its captured image.
         */
        private const val PALETTE_IMAGE_PIXEL_SIZE = 300
    }

    private fun placePhotos(
        collage: Collage,
        photos: List<ImageInfo>,
        scale: Float,
    ) {
        var offsetX = 0F
        val offsetY = collage.height.toFloat() / 2
        // Each centre sits half its scaled width past the previous right edge, so the row starts
        // at x=0 with no gaps. For example, widths 100 and 200 at scale 0.5 give centres 25 and
        // 100, and the row ends at 150. Stacking order follows list order, starting at z=1.
        photos.forEachIndexed { index, photo ->
            val scrap = ImageScrapModel.fromPhoto(photo)
            offsetX += photo.width * scale / 2
            scrap.positioning = CBPositioning(
                point = CBPointF(offsetX, offsetY),
                rotateInRadians = 0f,
                scale = scale,
                z = index + 1,
            )
            offsetX += photo.width * scale / 2

            collage.addScrap(scrap)
        }
    }

    private fun loadCollageBitmap(
        collage: Collage,
        pixelSize: Int,
    ): Single<Bitmap> {
        // Asks for a pixelSize-by-pixelSize capture tagged "fastmode". The emitted file is
        // decoded, and a file that cannot be decoded fails the Single with IllegalStateException.
        return captureTaskScheduler.dispatch(
            CaptureCollageRequest(
                collage,
                pixelSize,
                pixelSize,
                "fastmode",
            ),
            1,
        ).subscribeIoSingle()
            .map { file ->
                decodeFile(file) ?: throw IllegalStateException("Cannot load bitmap from file: $file")
            }
    }

    private fun extractCollagePalette(collage: Collage): Single<ColorPalette> {
        return loadCollageBitmap(collage, PALETTE_IMAGE_PIXEL_SIZE)
            .flatMap { bitmap ->
                rxSingle {
                    // The analyzer's result for the uploaded bitmap becomes the emitted palette.
                    imageAnalyzer.uploadBitmap(bitmap)
                }
            }
    }

    fun extractPalette(photos: List<ImageInfo>): Single<ColorPalette> {
        // An empty list returns an empty palette straight away, without building or capturing a
        // collage.
        if (photos.isEmpty()) {
            return Single.just(ColorPalette.empty())
        }

        val collage = Collage.create(
            PALETTE_IMAGE_PIXEL_SIZE,
            PALETTE_IMAGE_PIXEL_SIZE,
            Background.fromUrl(
                CollageModelSettings.defaultBackground,
            ),
        )
        val totalPhotoWidth = photos.map { it.width }.sum()
        val totalPhotoHeight = photos.maxOf { it.height }
        // Taking the smaller ratio fits the whole row inside the square. For example, two 1000×800
        // photos give min(300/2000, 300/800) = 0.15, so the row is 300 wide and 120 tall.
        val scale = minOf(
            PALETTE_IMAGE_PIXEL_SIZE.toFloat() / totalPhotoWidth,
            PALETTE_IMAGE_PIXEL_SIZE.toFloat() / totalPhotoHeight,
        )
        placePhotos(
            collage = collage,
            photos = photos,
            scale = scale,
        )

        return extractCollagePalette(collage)
    }

    fun pickMessage(photos: List<ImageInfo>): String {
        return imageToTextAnalyzer.pick(photos)
    }
}
