/*
 * Builds a collage scrap from a photo or video and places it. create first gets a video scrap or
 * an image scrap from createBaseScrap. It then gives the scrap the media's pixel size, a position
 * at (x, y) with a random tilt and the caller's scale, the same fixed z for every scrap, and a
 * frame slot number of -1.
 */
package app.scrap2

import app.anchor.ScrapPlacer
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.util.createDefaultScrap
import com.garviria.renrenex.editor.util.createVideoScrap
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.Video
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

class CollagePhotoScrapFactory(private val imageAnalyzer: ImageAnalyzer) : ScrapFactory {

    private fun createBaseScrap(photo: ImageInfo): BaseScrapModel = when {
        // Only a video not flagged outputAsImage becomes a video scrap carrying its duration. Any
        // other input, including videos output as images, takes the image branch.
        photo is Video && !photo.outputAsImage -> {
            createVideoScrap(sourceUrl = photo.originalImageUrl, durationInMilliSecond = photo.duration)
        }

        else -> {
            // for images, and videos output as images
            val scrap = createDefaultScrap()
            scrap.image.setUrl(photo.originalImageUrl)
            scrap
        }
    }

    override fun create(photo: ImageInfo, x: Int, y: Int, scale: Float): BaseScrapModel {
        val scrap = createBaseScrap(photo)

        scrap.size = CBSizeF(photo.width.toDouble(), photo.height.toDouble())
        scrap.positioning = CBPositioning(
            point = CBPointF(x.toDouble(), y.toDouble()),
            rotateInRadians = ScrapPlacer.randomTilt(),
            scale = scale,
            z = -1073741824
        )

        scrap.setFrameSlotNumberObserved(-1)
        return scrap
    }
}
