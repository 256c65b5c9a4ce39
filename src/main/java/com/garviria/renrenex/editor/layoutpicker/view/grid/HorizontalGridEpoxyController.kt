/*
 * Builds the Epoxy models for the horizontal layout strip from four typed inputs: the option list,
 * canvas size, default cell size and selected index. Each option becomes one model chosen by its
 * type. Cells are sized with computeHorizontalGridSize. Clicks send the option's list index to
 * onOptionClicked, except the more button, which calls onMoreGridsButtonClicked.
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

class HorizontalGridEpoxyController(
    private val onOptionClicked: (Int) -> Unit,
    private val onMoreGridsButtonClicked: (() -> Unit)? = null,
    private val requestManager: RequestManager,
    private val resources: Resources
) : Typed4EpoxyController<List<TorviVexOption>, CanvasSize, CBSize, Int>() {

    init {
        // Epoxy drops models whose id repeats. Ids here are list positions, so they are distinct
        // within each build.
        setFilterDuplicates(true)
    }

    override fun buildModels(
        models: List<TorviVexOption>,
        canvasSize: CanvasSize,
        defaultGridSize: CBSize,
        selectedPos: Int
    ) {
        // Shared by freestyle and plain grid cells. Collage snapshots instead get a size from
        // their own collage's aspect.
        val size = GridSizes.computeHorizontalGridSize(canvasSize, defaultGridSize)

        models.forEachIndexed { index, torviVexOption ->
            val isSelected = selectedPos == index
            when (torviVexOption.optionType) {
                TorviVexOption.OptionType.CollageSnapshot -> {
                    // An option without collage data adds no model, but index still counts it, so
                    // click indices stay true list positions.
                    torviVexOption.collageOption?.let { collageOption ->
                        val snapshotSize = GridSizes.computeHorizontalGridSize(
                            TorviVexOption.aspectSizeOf(collageOption.collage.size),
                            defaultGridSize
                        )
                        VerticalCollageSnapshotGridModel()
                            .id(index.toLong())
                            .setSize(snapshotSize)
                            .setFrameSize2(snapshotSize)
                            .setCollageOption(collageOption)
                            .setRequestManager2(requestManager)
                            .setSelected(isSelected)
                            .setModelClickListener { _, _, _, _ -> onOptionClicked(index) }
                            .addTo(this)
                    }
                }
                TorviVexOption.OptionType.Freestyle -> {
                    VerticalFreeStyleGridModel().id(index.toLong())
                        .setWidth(size.width)
                        .setHeight(size.height)
                        .setSelected(isSelected)
                        .setClickListener { _, _, _, _ -> onOptionClicked(index) }
                        .addTo(this)
                }
                TorviVexOption.OptionType.MoreButton -> {
                    val buttonMargin = resources.getDimension(LayoutPickerDimens.moreGridsButtonMargin).toInt()
                    // The button is square, as wide as the default cell minus a margin on each
                    // side. For example, 200 - 2 * 8 = 184 pixels.
                    val size = defaultGridSize.width - 2 * buttonMargin
                    MoreButtonModel_().id(index.toLong())
                        .width(size)
                        .height(size)
                        .clickListener { _, _, _, _ -> onMoreGridsButtonClicked?.invoke() }
                        .addTo(this)
                }
                else -> {
                    // An option without a grid is skipped the same way, and its index stays
                    // reserved.
                    torviVexOption.gridModel?.let { model ->
                        VerticalGridModel().id(index.toLong())
                            .setGrid(model.copy())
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
}
