package com.garviria.renrenex.controller.exporter

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.sharemenu.ShareOption
import com.garviria.renrenex.sharemenu.ShareSettings
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * What one page is exported to: the file, its size in pixels and the watermark.
 *
 * @param maxSize the longer output side for images; the output width for videos, which
 * [resize] lowers when the encoder refuses a size.
 */
class ExportParam(
    val collage: Collage,
    val isVideo: Boolean,
    val outputFile: File,
    maxSize: Int,
    val shouldAddWatermark: Boolean,
    val watermarkWidthPercentage: Float,
) {
    var maxSize: Int = maxSize
        private set

    var outputWidth: Int = 0
        private set

    var outputHeight: Int = 0
        private set

    init {
        if (isVideo) resize(maxSize) else fitLongerSide(maxSize)
    }

    /**
     * Sets the output width and keeps the collage's aspect ratio, e.g. a 600x900 collage at
     * width 720 gives 720x1080.
     */
    fun resize(width: Int) {
        maxSize = width
        outputWidth = width
        outputHeight = (width.toFloat() * collage.height / collage.width).roundToInt()
    }

    private fun fitLongerSide(size: Int) {
        val scale = size.toFloat() / max(collage.width, collage.height)
        outputWidth = (collage.width * scale).roundToInt()
        outputHeight = (collage.height * scale).roundToInt()
    }

    override fun toString(): String =
        "ExportParam(collage=${collage.id}, video=$isVideo, ${outputWidth}x$outputHeight, file=$outputFile)"

    companion object {
        /** Longer side of a saved image. */
        const val IMAGE_SIZE = 2048

        /** Longer side of a saved HD image. */
        const val HD_IMAGE_SIZE = 4096

        /**
         * One parameter per exported page: every page for [ShareOption.AllPages], else the page
         * at the settings' output index. [isAnimatedList] holds, per page, whether it can be
         * saved as a video; a video option saves such a page as a video, any other page as an
         * image.
         */
        @JvmStatic
        fun create(
            shareSettings: ShareSettings,
            isAnimatedList: List<Boolean>,
            fileHelper: FileStore
        ): List<ExportParam> {
            val collages = shareSettings.collageProject.collages
            val option = shareSettings.outputOption
            val pageIndices = if (option == ShareOption.AllPages) {
                collages.indices.toList()
            } else {
                listOf(shareSettings.outputPageIndex.coerceIn(0, collages.size - 1))
            }
            return pageIndices.map { index ->
                val isVideo = option.isVideo() && isAnimatedList.getOrElse(index) { false }
                val size = when {
                    isVideo -> AppEnvironment.VideoExportPresets.presets.maxOf { it.width }
                    option == ShareOption.HdImage || option == ShareOption.VideoToHdImage -> HD_IMAGE_SIZE
                    else -> IMAGE_SIZE
                }
                val extension = if (isVideo) FileExtension.Mp4 else FileExtension.Jpeg
                ExportParam(
                    collage = collages[index],
                    isVideo = isVideo,
                    outputFile = fileHelper.createEmptyFile(extension, StorageScope.PublicCache),
                    maxSize = size,
                    shouldAddWatermark = shareSettings.hasAddWatermark,
                    watermarkWidthPercentage = shareSettings.watermarkWidthPercentage
                )
            }
        }
    }
}
