/*
 * Holds one collage layer's flags and content and turns them into a display label; the background,
 * lock and slot flags decide whether the layer is selectable or free-floating.
 */
package com.garviria.renrenex.editor.layeradjustment.model

import android.content.Context
import com.garviria.renrenex.editor.layeradjustment.LayerStrings
import com.garviria.renrenex.model.collage.scrap.ScrapType

/**
 * Data model representing a single scrap (layer) in the collage.
 */
data class ScrapLayer(
  val id: String,
  val type: ScrapType,
  val textScrapContent: String? = null,
  val stuckStickers: List<ScrapLayer>? = null,
  val isBackground: Boolean,
  val isInSlot: Boolean,
  val isLocked: Boolean
) {
  /**
   * Splits on the platform line separator, trims each line and joins the lines with spaces, so "Hi
   * \n there" becomes "Hi there" where the separator is "\n"; null content gives "".
   */
  private fun flattenText(): String {
    return textScrapContent?.split(System.lineSeparator())?.map(String::trim)?.joinToString(" ") ?: ""
  }

  val isFreeFloating: Boolean get() = !isBackground && !isInSlot

  val isSelectable: Boolean get() = !isBackground && !isLocked

  /**
   * The background check comes before the type, so a background photo gets the background label;
   * text layers show their own flattened content rather than a resource string.
   */
  fun getLabel(context: Context): String = if (isBackground) {
    context.getString(LayerStrings.BACKGROUND)
  } else {
    when (type) {
      ScrapType.PHOTO -> context.getString(LayerStrings.PHOTO)
      ScrapType.VIDEO -> context.getString(LayerStrings.VIDEO)
      ScrapType.TEXT -> flattenText()
      ScrapType.STICKER -> context.getString(LayerStrings.STICKER)
      ScrapType.DOODLE -> context.getString(LayerStrings.DOODLE)
      ScrapType.SLIDESHOW -> context.getString(LayerStrings.SLIDESHOW)
    }
  }
}
