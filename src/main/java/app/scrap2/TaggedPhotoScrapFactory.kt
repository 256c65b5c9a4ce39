/*
 * Builds an image scrap for a photo and tags it with the current keyword and the photo's source
 * and page URLs. setKeyword must run before create for the tag to carry a keyword; until then the
 * tag gets an empty string. create takes any ImageInfo but casts it to ImageSource, so any other
 * type throws ClassCastException.
 */
package app.scrap2

import app.anchor.ScrapPlacer
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.common.model.ImageSource
import com.garviria.renrenex.editor.util.createDefaultScrap
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

class TaggedPhotoScrapFactory(private val imageAnalyzer: ImageAnalyzer) : ScrapFactory {

    private var keyword: String = ""

    private fun createTaggedScrap(photo: ImageSource): ImageScrapModel {
        val scrap = createDefaultScrap()

        scrap.image.setUrl(photo.originalImageUrl)
        scrap.size = CBSizeF(photo.width.toFloat(), photo.height.toFloat())
        // Each scrap gets one tag, built from the keyword held at the time of the call. A later
        // setKeyword leaves tags already added unchanged.
        scrap.tags.add(
            TagModel.create(
                keyword,
                photo.sourceUrl,
                photo.pageUrl
            )
        )

        return scrap
    }

    override fun create(photo: ImageInfo, x: Int, y: Int, scale: Float): ImageScrapModel {
        val scrap = createTaggedScrap(photo as ImageSource)

        scrap.positioning = CBPositioning(
            CBPointF(x.toDouble(), y.toDouble()),
            ScrapPlacer.randomTilt(),
            scale,
            -1073741824
        )

        scrap.setFrameSlotNumberObserved(-1)
        return scrap
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }
}
