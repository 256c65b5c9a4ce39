/*
 * Represents one entry in the layout picker: an entry kind, with either a grid model or a collage
 * snapshot whose grid stands in for it. Equality and layout matching use the grid model's layout
 * comparison, while the companion builds options from grids and maps canvas dimensions to a canvas
 * size.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.util.AngleMath

class TorviVexOption(
    val optionType: OptionType,
    val gridModel: CollageGridModel? = null,
    /**
     * Snapshot of the collage; its grid is used when [gridModel] is absent
     */
    val collageOption: LayoutOption? = null,
) {

    enum class OptionType {
        CollageSnapshot,
        Freestyle,
        Grid,
        MoreButton
    }

    /**
     * Prefers the option's own grid, falls back to the snapshot collage's grid, and returns false
     * when both are absent.
     */
    fun matchesGridModel(other: CollageGridModel): Boolean {
        return gridModel?.equalsLayout(other) ?: collageOption?.collage?.grid?.equalsLayout(other) ?: false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // collageOption is ignored, so two options of the same type with no grid model are equal
        // even if their snapshots differ.
        if (javaClass != other?.javaClass) return false

        other as TorviVexOption

        if (optionType != other.optionType) return false
        if (gridModel == null && other.gridModel == null) return true
        // Grid models are compared by equalsLayout rather than by ==.
        if (gridModel?.equalsLayout(other.gridModel) != true) return false

        return true
    }

    override fun hashCode(): Int {
        var result = optionType.hashCode()
        result = 31 * result + (gridModel?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * A single shared instance with no grid model; by equals it matches any other MoreButton
         * option without a grid.
         */
        private val MORE_BUTTON_OPTION = TorviVexOption(OptionType.MoreButton)

        val moreButtonOption: TorviVexOption
            get() = MORE_BUTTON_OPTION

        fun aspectSizeOf(size: CBSize): CanvasSize {
            // Float division of width by height. For example, 1080x1620 gives about 0.667, which
            // becomes PortraitSize(2/3), and 1080x1920 gives 0.5625, which becomes
            // WallpaperSize(0.5625).
            val aspect = size.width.toFloat() / size.height
            return resolveAspectSize(aspect)
        }

        private fun resolveAspectSize(aspectRatio: Float): CanvasSize {
            return when {
                // Each ratio check allows a tolerance of 0.01, and ratios that match neither 1 nor
                // 2/3 become a wallpaper size.
                AngleMath.isNearlyEqual(aspectRatio, 1f, 0.01f) -> CanvasSize.SquareSize
                AngleMath.isNearlyEqual(aspectRatio, 2f / 3f, 0.01f) -> CanvasSize.PortraitSize(2f / 3f)
                else -> CanvasSize.WallpaperSize(aspectRatio)
            }
        }

        /**
         * An empty grid becomes a Freestyle option and any other grid becomes a Grid option; the
         * given model is stored as is.
         */
        fun forGridModel(collageGridModel: CollageGridModel) = if (collageGridModel.isEmpty()) {
            TorviVexOption(OptionType.Freestyle, collageGridModel)
        } else {
            TorviVexOption(OptionType.Grid, collageGridModel)
        }
    }
}
