/*
 * Makes a Gaussian-blurred copy of a photo and returns the file URI of the saved PNG. The image is
 * loaded at medium display size through the config's resource manager and turned into a bitmap.
 * The config's image processing service then blurs it, and the result is written to a new unique
 * file in the config's image folder.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.singlephoto

import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.CollageAnalyzerConfig
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.imageanalyzer.BlurAlgorithm
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single

class BlurredPhotoLoader(private val imageProcessingContext: CollageAnalyzerConfig) {

    fun blurPhoto(photo: ImageInfo): Single<String> {
        val url = photo.originalImageUrl
        // A missing url becomes an error Single rather than a throw, so callers meet it on the
        // same error path as load failures.
        if (url == null) {
            return Single.error<String>(IllegalArgumentException("Photo url is null"))
        }

        return imageProcessingContext.resourcerManager.load(url, DisplaySize.MEDIUM).single()
            .map {
                it.toBitmap()
                    ?: throw IllegalArgumentException("Can not do blur operation with this url: ${photo.originalImageUrl}")
            }
            .map {
                val blurredBitmap = imageProcessingContext.imageProcessingService.blur(it,
                    BlurAlgorithm.BlurOptions(algorithm = BlurAlgorithm.BlurType.GaussianBlur))
                // Each call creates a new file, and nothing here deletes earlier outputs.
                val outputFile =
                    imageProcessingContext.imageFileHelper.createUniqueFile(imageProcessingContext.imageFolderPath,
                        "png")
                imageProcessingContext.fileUtil.saveBitmap(blurredBitmap, outputFile)
                UriScheme.FILE.buildUri(outputFile.absolutePath)
            }.subscribeIoSingle()
    }
}
