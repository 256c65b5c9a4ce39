package com.garviria.renrenex.editor.layoutpicker.view.grid

import android.content.res.Resources
import com.airbnb.epoxy.Typed4EpoxyController
import com.bumptech.glide.RequestManager
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.renrenex.editor.layoutpicker.domain.TorviVexOption
import com.garviria.renrenex.model.CanvasSize

/**
 * Builds one horizontal picker cell per option from four inputs: the options, the canvas size, the
 * default cell size and the selected index. A selected index outside the list marks no cell as
 * selected.
 */
class HorizontalGridEpoxyController(
    private val onOptionClicked: (Int) -> Unit,
    private val onMoreGridsButtonClicked: (() -> Unit)? = null,
    private val requestManager: RequestManager,
    private val resources: Resources
) : Typed4EpoxyController<List<TorviVexOption>, CanvasSize, CBSize, Int>() {

    init {
        // With this set, Epoxy drops models whose id repeats instead of failing. Ids here are list
        // indices, so ids within one build never repeat.
        setFilterDuplicates(true)
    }

    override fun buildModels(
        models: List<TorviVexOption>,
        canvasSize: CanvasSize,
        defaultGridSize: CBSize,
        selectedPos: Int
    ) {
        // Freestyle and grid cells share this size. Snapshot cells get their own size from their
        // collage's aspect ratio.
        val size = GridSizes.computeHorizontalGridSize(canvasSize, defaultGridSize)

        models.forEachIndexed { index, torviVexOption ->
            val isSelected = selectedPos == index
            when (torviVexOption.optionType) {
                TorviVexOption.OptionType.CollageSnapshot -> {
                    // An option without the matching payload adds no model. Its index is still
                    // used up, so later options keep their list index as id.
                    torviVexOption.collageOption?.let { collageOption ->
                        val snapshotSize = GridSizes.computeHorizontalGridSize(
                            TorviVexOption.toCanvasSize(collageOption.collage.size),
                            defaultGridSize
                        )
                        HorizontalCollageSnapshotModel_()
                            .id(index)
                            .size(snapshotSize)
                            .collage(collageOption)
                            .requestManager(requestManager)
                            .isChecked(isSelected)
                            .clickListener { _, _, _, position -> onOptionClicked(position) }
                            .addTo(this)
                    }
                }
                TorviVexOption.OptionType.Freestyle -> {
                    FreestyleGridModel_().id(index)
                        .width(size.width)
                        .height(size.height)
                        .isSelected(isSelected)
                        .clickListener { _, _, _, position -> onOptionClicked(position) }
                        .addTo(this)
                }
                TorviVexOption.OptionType.MoreButton -> {
                    val buttonMargin = resources.getDimension(LayoutPickerDimens.moreGridsButtonMargin).toInt()
                    // The button is square and inset by the margin on both sides, e.g. a width of
                    // 120 and a margin of 10 give 100x100. This local shadows the shared size.
                    val size = defaultGridSize.width - 2 * buttonMargin
                    MoreButtonModel_().id(index)
                        .width(size)
                        .height(size)
                        .clickListener { _, _, _, _ -> onMoreGridsButtonClicked?.invoke() }
                        .addTo(this)
                }
                else -> {
                    torviVexOption.gridModel?.let { model ->
                        GridItemModel_().id(index)
                            .grid(model.copy())
                            .width(size.width)
                            .height(size.height)
                            .borderColor(-1)
                            .isSelected(isSelected)
                            .clickListener { _, _, _, position -> onOptionClicked(position) }
                            .addTo(this)
                    }
                }
            }
        }
    }
}
