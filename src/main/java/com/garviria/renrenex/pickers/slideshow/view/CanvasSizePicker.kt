/*
 * Shows six canvas-size options, each a CheckableImageView preview loaded through Glide plus a
 * localized ratio label, built from SlideshowConfiguration.RATIO_PRESETS in list order. A click
 * only forwards the option's CanvasSize to the caller's listener and does not restyle anything;
 * the caller must call setSelection to move the highlight. setSelection matches the size to a list
 * index and checks exactly one item. unbindItems clears each Glide load and click listener when
 * the views go away.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.content.Context
import android.widget.TextView
import app.binding2.PhotoPickerBinding
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.android.ext.dpToPx
import com.garviria.widget.view.CheckableImageView
import resourceids.ColorResIds
import resourceids.DrawableResIds
import resourceids.StringResIds
import resourceids.StyleResIds
import slideshow.SlideshowConfiguration

/**
 * A simple ratio picker class to handle the canvas size selection item creation, selection status.
 */
internal class CanvasSizePicker(
  private val binding: PhotoPickerBinding,
  private val requestManager: RequestManager,
  private val onClickListener: (canvasSize: CanvasSize) -> Unit,
) {

  private var selectedCanvasSize: CanvasSize = SlideshowConfiguration.DEFAULT_RATIO_PRESET
  /**
   * Must hold at least six entries, since bindItems reads indexes 0 to 5; its order also decides
   * which view setSelection highlights.
   */
  private val canvasSizes = SlideshowConfiguration.RATIO_PRESETS
  private val items = mutableListOf<CanvasSizeItem>()

  init {
    bindItems()
  }

  private fun bindItems() {
    // Item order matches canvasSizes order, so items[i] shows canvasSizes[i]; setSelection depends
    // on this pairing.
    items.addAll(
      listOf(
        CanvasSizeItem(requestManager, binding.optionOne, binding.labelOne, canvasSizes[0]) {
          updateSelection(it)
        },
        CanvasSizeItem(requestManager, binding.optionTwo, binding.labelTwo, canvasSizes[1]) {
          updateSelection(it)
        },
        CanvasSizeItem(requestManager, binding.optionThree, binding.labelThree, canvasSizes[2]) {
          updateSelection(it)
        },
        CanvasSizeItem(requestManager, binding.optionFour, binding.labelFour, canvasSizes[3]) {
          updateSelection(it)
        },
        CanvasSizeItem(requestManager, binding.optionFive, binding.labelFive, canvasSizes[4]) {
          updateSelection(it)
        },
        CanvasSizeItem(requestManager, binding.optionSix, binding.labelSix, canvasSizes[5]) {
          updateSelection(it)
        }
      )
    )
  }

  // Forwards the clicked canvas size to the listener.
  private fun updateSelection(canvasSize: CanvasSize) = onClickListener.invoke(canvasSize)

  /**
   * Update the current selection state.
   */
  fun setSelection(canvasSize: CanvasSize) {
    selectedCanvasSize = canvasSize
    // A size missing from the presets falls back to index 0, so option one gets checked while
    // selectedCanvasSize keeps the unknown value; with duplicate presets indexOf picks the first.
    val targetIndex = canvasSizes.indexOf(canvasSize).takeIf { it != -1 } ?: 0
    items.forEachIndexed { index, item ->
      item.setSelected(index == targetIndex)
    }
  }

  fun unbindItems() {
    // The items stay in the list, so setSelection still restyles them afterwards, but they no
    // longer react to clicks.
    items.forEach(CanvasSizeItem::unbind)
  }

}

/**
 * Wraps one preview and label pair for a single CanvasSize, setting up its look once and toggling
 * selected styling on request.
 */
private class CanvasSizeItem(
  private val requestManager: RequestManager,
  private val image: CheckableImageView,
  private val canvasRatioText: TextView,
  private val canvasSize: CanvasSize,
  private val onClickListener: (CanvasSize) -> Unit,
) {
  /**
   * Both lookups below throw IllegalArgumentException for a size or label they do not list, so an
   * unlisted preset makes the whole picker fail at construction.
   */
  init {
    val context = image.context
    canvasRatioText.text = localizeLabel(context, canvasSize.label)
    requestManager.load(previewDrawableRes(canvasSize)).into(image)
    val resources = image.resources
    val theme = image.context?.theme
    image.setCheckedBorderWidth(2.dpToPx())
    image.setRoundCornerRadius(2F)
    image.setCheckIndicatorEnabled(false)
    // The border color matches the selected label color set in setSelected.
    image.setCheckedBorderColor(resources.getColor(ColorResIds.colorSwatchC, theme))
    image.setOnClickListener { onClickListener.invoke(canvasSize) }
  }

  fun setSelected(isSelected: Boolean) {
    val resources = image.resources
    val theme = image.context?.theme
    if (isSelected) {
      // The appearance is applied before the color, so the explicit color replaces whatever color
      // the style carries.
      canvasRatioText.setTextAppearance(StyleResIds.styleDialog)
      canvasRatioText.setTextColor(resources.getColor(ColorResIds.colorSwatchC, theme))
    } else {
      canvasRatioText.setTextAppearance(StyleResIds.styleDefault)
      canvasRatioText.setTextColor(resources.getColor(ColorResIds.colorSwatchB, theme))
    }
    image.isChecked = isSelected
  }

  fun unbind() {
    // Cancels any pending preview load and frees its resources from the view.
    requestManager.clear(image)
    image.setOnClickListener(null)
  }

  companion object {
    /**
     * Covers the six preset sizes; any other CanvasSize throws.
     */
    private fun previewDrawableRes(canvasSize: CanvasSize): Int = when (canvasSize) {
      CanvasSize.SquareSize -> DrawableResIds.previewSquare
      CanvasSize.Size3x4 -> DrawableResIds.preview3x4
      CanvasSize.Size4x3 -> DrawableResIds.preview4x3
      CanvasSize.Size3x2 -> DrawableResIds.preview3x2
      CanvasSize.StorySize -> DrawableResIds.previewStory
      CanvasSize.Size2x3 -> DrawableResIds.preview2x3
      else -> throw IllegalArgumentException("Unexpected size : $canvasSize")
    }

    /**
     * Matches the raw label text, so a preset label spelled differently, for example "Story"
     * instead of "story", throws.
     */
    private fun localizeLabel(context: Context, label: String): String = when (label) {
      "1:1" -> context.getString(StringResIds.ratio1x1)
      "3:4" -> context.getString(StringResIds.ratio3x4)
      "4:3" -> context.getString(StringResIds.ratio4x3)
      "3:2" -> context.getString(StringResIds.ratio3x2)
      "2:3" -> context.getString(StringResIds.ratio2x3)
      "story" -> context.getString(StringResIds.ratioStory)
      else -> throw IllegalArgumentException("Unexpected label : $label")
    }
  }
}
