/*
 * Builds Epoxy models for the vertical three-column layout grid from the option list, canvas size,
 * default cell size and selected index. Cells are shaped as in the horizontal strip, then scaled
 * to one column's width. Collage snapshots get a frame at least as tall as the regular cells.
 * Clicks send the option's list index to onOptionClicked, while the more button calls
 * onMoreGridsButtonClicked.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid

import android.content.res.Resources
import android.graphics.Color
import com.airbnb.epoxy.Typed4EpoxyController
import com.bumptech.glide.RequestManager
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.renrenex.editor.layoutpicker.domain.TorviVexOption
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.dpToPx
import kotlin.math.max

class VerticalGridEpoxyController(
    private val onOptionClicked: (Int) -> Unit,
    private val onMoreGridsButtonClicked: (() -> Unit)? = null,
    private val requestManager: RequestManager,
    private val resources: Resources
) : Typed4EpoxyController<List<TorviVexOption>, CanvasSize, CBSize, Int>() {

    companion object {
        const val COLUMN_COUNT = 3
        val ITEM_PADDING = 16.dpToPx() // In Pixels
    }

    /**
     * Lazy, so the screen width and Resources are first read during the first build. Only the
     * width takes part in scaling; the height is carried but unused by GridSizes. For example, a
     * 1080 px screen with 48 px padding gives (1080 - 192) / 3 = 296 px.
     */
    private val limitedMaxVerticalGridSize by lazy {
        // Width of one column once the paddings around and between the columns are taken away
        val outerPadding = 4 * ITEM_PADDING
        val width = (ScreenUtils.getScreenWidth() - outerPadding) / COLUMN_COUNT
        val height = resources.getDimensionPixelSize(LayoutPickerDimens.verticalGridMaxHeight)
        CBSize(width, height)
    }

    init {
        // Epoxy drops models whose id repeats. Ids are list positions, so they are distinct within
        // each build.
        setFilterDuplicates(true)
    }

    override fun buildModels(
        models: List<TorviVexOption>,
        canvasSize: CanvasSize,
        defaultGridSize: CBSize,
        selectedPos: Int
    ) {
        // One size is used for freestyle and plain cells. It also sets the minimum height for
        // collage snapshot frames.
        val size = GridSizes.computeVerticalGridSize(
            canvasSize, defaultGridSize, limitedMaxVerticalGridSize
        )
        models.forEachIndexed { index, torviVexOption ->
            val isSelected = selectedPos == index
            when (torviVexOption.optionType) {
                TorviVexOption.OptionType.CollageSnapshot -> {
                    // An option without collage data adds no model, but its index is still used,
                    // so later click indices match list positions.
                    torviVexOption.collageOption?.let { collageOption ->
                        val snapshotSize = GridSizes.computeVerticalGridSize(
                            TorviVexOption.aspectSizeOf(collageOption.collage.size),
                            defaultGridSize,
                            limitedMaxVerticalGridSize
                        )
                        VerticalCollageSnapshotGridModel()
                            .id(index.toLong())
                            .setSize(snapshotSize)
                            .setFrameSize2(
                                calculateVerticalFrameSize(
                                    snapshotSize, size
                                )
                            )
                            .setCollageOption(collageOption)
                            .setRequestManager2(requestManager)
                            .setSelected(isSelected)
                            .setModelClickListener { _, _, _, _ -> onOptionClicked(index) }
                            .addTo(this)
                    }
                }
                TorviVexOption.OptionType.Freestyle -> {
                    VerticalFreeStyleGridModel()
                        .id(index.toLong())
                        .setWidth(size.width)
                        .setHeight(size.height)
                        .setSelected(isSelected)
                        .setClickListener { _, _, _, _ -> onOptionClicked(index) }
                        .addTo(this)
                }
                TorviVexOption.OptionType.MoreButton -> {
                    // Unlike the horizontal strip, no width or height is set here, so the button
                    // keeps its model's own size.
                    MoreButtonModel_()
                        .id(index.toLong())
                        .clickListener { _, _, _, _ -> onMoreGridsButtonClicked?.invoke() }
                        .addTo(this)
                }
                else -> {
                    // An option without a grid is skipped too, leaving its index unused.
                    torviVexOption.gridModel?.let { gridModel ->
                        VerticalGridModel()
                            .id(index.toLong())
                            .setGrid(gridModel.copy())
                            .setWidth(size.width)
                            .setHeight(size.height)
                            .setBorderColor(Color.WHITE)
                            .setSelected(isSelected)
                            .setClickListener { _, _, _, _ -> onOptionClicked(index) }
                            .addTo(this)
                    }
                }
            }
        }
    }

    /**
     * Keeps the snapshot width and takes the taller of the two heights. A 296x200 snapshot beside
     * 296x400 cells gets a 296x400 frame, while a 296x500 snapshot keeps 500.
     */
    private fun calculateVerticalFrameSize(snapshotSize: CBSize, otherGridSize: CBSize) = CBSize(
        snapshotSize.width, max(snapshotSize.height, otherGridSize.height)
    )
}
