/*
 * Collects the collage's eligible image, video and slideshow scraps and pairs them with a canvas
 * as wide as the screen. create reads the widgets from the DrasaLorWidget, scrapsFromWidgets
 * filters and orders their scraps, isSingleWidgetLayout decides whether they collapse to one
 * scrap, and every kept scrap passes through cloneScrap. addScraps and clonedScraps then work on
 * the finished value.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.commands.ScrapClearCutoutCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ParentScrap
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.util.ScreenUtils
import app.anchor.ScrapCloner
import app.scrap.PhotoAspectRatioCount
import collage.ScrapHolder
import slideshow.SlideshowScrap

data class CollageConfig private constructor(
    val originalCollageProjectId: Long,
    val scraps: List<BaseScrapModel>,
    val collageSize: CBSize,
    val isGeneratingThumbnail: Boolean,
) {
    /**
     * Returns a new config with the photos appended after the existing scraps; the id, size and
     * thumbnail flag carry over unchanged.
     */
    fun addScraps(vararg photos: BaseScrapModel): CollageConfig {
        return copy(scraps = scraps + photos.toList())
    }

    /**
     * Calls cloneScrap again on every read, so each access builds a new list and nothing is
     * cached.
     */
    val clonedScraps: List<BaseScrapModel> get() = scraps.map { cloneScrap(it) }

    val totalRatio: PhotoAspectRatioCount get() {
        // Each ratio is converted to Float before counting; the sum starts from empty(), which is
        // also the result when there are no scraps.
        val ratios = scraps.map { scrap -> PhotoAspectRatioCount.fromAspectRatio(scrap.aspectRatio.toFloat()) }
        return ratios.fold(PhotoAspectRatioCount.empty()) { total, ratio -> total + ratio }
    }

    // Only the scraps and the collage size take part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CollageConfig
        if (scraps != other.scraps) return false
        if (collageSize != other.collageSize) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same two fields equals compares, so equal configs share a hash code.
        return scraps.hashCode() * 31 + collageSize.hashCode()
    }

    companion object {
        val defaultRatio = CanvasSize.PortraitSize().aspectRatio

        /**
         * Image scraps with a reserved raw image URL are rebuilt from that URL, their width and
         * height, and a copy of their positioning. Other image scraps and all other types go
         * through ScrapCloner. The cutout is cleared on every image clone either way.
         */
        private fun cloneScrap(scrap: BaseScrapModel): BaseScrapModel {
            val clone = when (scrap) {
                is ImageScrapModel -> {
                    val imageUrl = scrap.reservedRawImage?.url
                    val newScrap = if (imageUrl != null) {
                        ImageScrapModel.fromPhoto(
                            ImageInfo(
                                imageUrl,
                                scrap.width,
                                scrap.height
                            )
                        ).also { newScrap ->
                            newScrap.positioning = scrap.positioning.copy()
                        }
                    } else {
                        ScrapCloner.cloneScrap(scrap)
                    }
                    ScrapClearCutoutCommand.clearCutout(newScrap)
                    newScrap
                }
                else -> ScrapCloner.cloneScrap(scrap)
            }

            // Reset the border
            if (clone is ScrapHolder) {
                clone.setScrap(BorderModel.DEFAULT)
            }
            return clone
        }

        private fun scrapsFromWidgets(widgets: List<ParentScrap>): List<BaseScrapModel> {
            val scraps = widgets.map { it.scrap }
            // Images come first, then videos, then slideshows, so the order follows the widgets
            // only within each type.
            val selected = scraps
                .filterIsInstance<ImageScrapModel>()
                .filter { obj -> !obj.isSticker && !obj.isFrozen && !obj.image.isStockPhoto } +
                    scraps.filterIsInstance<VideoScrapModel>() +
                    scraps.filterIsInstance<SlideshowScrap>()

            if (selected.isEmpty()) {
                return emptyList()
            }

            // The check looks at all widgets, including those filtered out above. Two widgets
            // showing the same URL keep only selected[0], the first kept image if there is one.
            val results = if (isSingleWidgetLayout(widgets)) {
                // Only the first scrap is kept when the widgets share a single image
                listOf(selected[0])
            } else {
                selected
            }.map { cloneScrap(it) }

            return results
        }

        private fun isSingleWidgetLayout(widgets: List<ParentScrap>): Boolean {
            // With slideshow widgets, only a lone widget counts
            if (widgets.filterIsInstance<SlideshowScrapWidget>().isNotEmpty()) {
                // Any slideshow widget settles the answer: it is true only when it is the lone
                // widget, and image URLs are not checked.
                return widgets.size == 1
            }

            // Are there any image widgets that need a redraw
            val hasNonReusableWidget = widgets.any {
                it is ImageScrapWidget && it.getRedrawNeeded()
            }

            // Do all widgets have the same image URLs?
            val allWidgetsHaveSameImageUrls =
                widgets.mapNotNull { it.scrap.imageUrl }.distinct().size == 1

            return !hasNonReusableWidget && allWidgetsHaveSameImageUrls
        }

        fun create(drasaLorWidget: DrasaLorWidget, isGeneratingThumbnail: Boolean): CollageConfig {
            val parentScraps = drasaLorWidget.collageProvider.scrapWidgets
            val scraps = scrapsFromWidgets(parentScraps.toList())
            val widthScreen = ScreenUtils.getScreenWidth()
            return CollageConfig(
                originalCollageProjectId = drasaLorWidget.collageProvider.collage.id,
                scraps = scraps,
                collageSize = CBSize(
                    widthScreen,
                    (widthScreen / defaultRatio).toInt()
                ),
                isGeneratingThumbnail = isGeneratingThumbnail
            )
        }
    }
}
