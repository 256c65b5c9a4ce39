/*
 * Turns a layout option with a name, a list of box descriptions and a width/height pair into
 * sizing values, a portrait/landscape/square tally and finished Collage objects. toCollages runs
 * toCollage once per option; toCollage builds an empty collage at the option's size with the
 * default background. It then pairs the config's scraps with the option's boxes by aspect ratio.
 * Each scrap is cloned, centered on its box, rotated to the box's angle, layered at the box's z
 * and scaled by fitScale to fill the box.
 */
package app.scrap

import app.anchor.ScrapCloner
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.google.gson.annotations.SerializedName
import kotlin.math.max

data class CollageOptionData(
    @SerializedName("name") val name: String,
    @SerializedName("scraps") val scraps: List<ScrapOptionData>,
    @SerializedName("size") private val size: List<Float>
) {
    /**
     * Read once at construction, so size must hold at least two entries or building the object
     * throws an index error.
     */
    val sizeF = CBSizeF(size[0], size[1])

    val ratio: Float
        get() = sizeF.ratio

    val halfSize =
        CBPointF(
            sizeF.width / 2,
            sizeF.height / 2
        )

    val area: Float
        get() = sizeF.area

    /**
     * Each box's aspect ratio becomes a count with a single 1 in one bucket, and the sum starts
     * from all zeros; e.g. ratios 0.5, 1.0 and 1.5 give portrait 1, landscape 1, square 1.
     */
    fun toAspectRatioCount(): PhotoAspectRatioCount {
        return scraps
            .map { PhotoAspectRatioCount.fromAspectRatio(it.aspectRatio) }
            .fold(PhotoAspectRatioCount.empty()) { acc, item -> acc + item }
    }

    companion object {
        /**
         * Its size is width 0 and height 1.
         */
        private val EMPTY = CollageOptionData("EMPTY_OPTION", emptyList(), listOf(0f, 1f))

        fun toCollages(
            collageConfig: CollageConfig,
            options: List<CollageOptionData>
        ) = if (options.isEmpty()) {
            emptyList()
        } else {
            options.map { toCollage(collageConfig, it) }
        }

        fun toCollage(collageConfig: CollageConfig, option: CollageOptionData): Collage {
            // toInt truncates, so a size of 800.9 by 600.5 gives an 800 by 600 collage.
            val collage = Collage.create(
                option.size[0].toInt(),
                option.size[1].toInt(),
                Background.fromUrl(CollageModelSettings.defaultBackground)
            )
            val sortedScrap = collageConfig.scraps.sortedBy { it.aspectRatio }
            val sortedScrapData = option.scraps.sortedBy { it.aspectRatio }

            // Scraps and boxes both sorted by aspect ratio pair each photo with a box of its own
            // shape; zip stops at the shorter list, dropping the rest of the longer one.
            sortedScrap.zip(sortedScrapData) { scrap, matchedBox ->
                val dx =
                    matchedBox.centerPoint.x
                val dy = matchedBox.centerPoint.y

                val newPositioning = CBPositioning(
                    CBPointF(dx, dy),
                    matchedBox.normalizedAngle,

                    fitScale(
                        scrap.width,
                        scrap.height,
                        matchedBox.sizeF.width,
                        matchedBox.sizeF.height
                    ),

                    matchedBox.z
                )

                collage.addScrap(
                    ScrapCloner.cloneScrap(scrap).apply {
                        // Only the clone is repositioned; the scrap in collageConfig keeps its own
                        // positioning.
                        positioning = newPositioning
                    }
                )
            }

            return collage
        }

        /**
         * Returns the larger of the box-to-scrap width and height ratios, so scaling by it makes
         * the scrap cover the box in both directions. Example: a 100x200 scrap and a 50x50 box
         * give wScale 0.5 and hScale 0.25, so 0.5, which yields 50x100 and overflows the box's
         * height.
         */
        private fun fitScale(
            scrapWidth: Int,
            scrapHeight: Int,
            configScrapWidth: Float,
            configScrapHeight: Float
        ): Float {
            val wScale =
                configScrapWidth / scrapWidth
            val hScale = configScrapHeight / scrapHeight

            return max(wScale, hScale)
        }
    }
}
