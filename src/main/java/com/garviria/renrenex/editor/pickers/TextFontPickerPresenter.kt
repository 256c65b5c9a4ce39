/*
 * Connects a font picker to the text scrap being edited. Manual picks of installed fonts replace
 * the current text model's font while keeping its point size, and each change is built into an
 * update command that is applied to the collage. Manual picks are also reported to analytics, once
 * per run of the same font and category. Clicks on fonts go to the VIP prompt. All streams are
 * bound in the constructor and last until stopSignal.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.editor.commands.ScrapUpdateTextModelCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.gson.FontModel
import com.garviria.renrenex.textpicker.FontListItem
import com.garviria.renrenex.textpicker.widget.FontPickerPresenter
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.util.rxutil.subscribeUntil
import fonts.FontViewModel
import fonts.InstalledFontViewModel

open class TextFontPickerPresenter(
  pickerContainer: StateProvider,
  val fontPickerWidget: FontPickerPresenter,
  private val drasaLorWidget: DrasaLorWidget,
  private val collage: Collage,
  private val textPickerWidget: TextPickerViewModel,
  private val eventSender: AnalyticsEvents,
) : PickerPresenter(pickerContainer, fontPickerWidget) {

  init {
    bindStreams()
    fontPickerWidget.start()
  }

  private fun withFont(textModel: TextModel, fontViewModel: FontViewModel): TextModel {
    // Only the font name is replaced and the existing point size carries over, so 24pt text
    // switched to another font stays 24pt.
    return textModel.copy(font = FontModel(fontViewModel.fontName, textModel.font.pointSize))
  }

  private fun bindStreams() {
    // Auto-selected items are dropped, and only InstalledFontViewModel values pass VipFontFilter,
    // which also rejects null, so the following !! cannot throw.
    fontPickerWidget.selection
      .filter(ShownItemFilter)
      .map(ItemFontViewModelMapper)
      .filter(VipFontFilter)
      .map { it!! }
      .subscribeUntil(stopSignal) { applyFont(it) }

    fontPickerWidget.selection
      .filter(ShownTextFilter)
      .map(ItemFontNamePairMapper)
      .distinctUntilChanged()
      .subscribeUntil(stopSignal) { (font, category) ->
        eventSender.pickFont(font_name = font, category = category)
      }

    // Clicks on fonts that are not yet available are forwarded to the VIP flow
    fontPickerWidget.fontClicks.subscribeUntil(stopSignal) {
      drasaLorWidget.manipulatorProvider.promptVipBundle(
        EntryPoint.VipFont,
        it.fontName
      )
    }
  }

  /**
   * The store is updated before the command is built. The command holds both the old and new
   * models, is passed to applyCommand, and is then executed on the collage with doo.
   */
  open fun applyFont(fontViewModel: FontViewModel) {
    val oldTextModel = textPickerWidget.textModelStore.currentScrap
    val newTextModel =
      withFont(textPickerWidget.textModelStore.currentScrap, fontViewModel)
    textPickerWidget.textModelStore.currentScrap = newTextModel
    ScrapUpdateTextModelCommand(
      textPickerWidget.textScrapModel.id,
      oldTextModel,
      newTextModel
    ).also { command ->
      applyCommand(command)
      command.doo(collage)
    }
  }

  private object ItemFontViewModelMapper : (FontListItem) -> FontViewModel? {
    override fun invoke(it: FontListItem): FontViewModel {
      return it.font.fontViewModel
    }
  }

  private object VipFontFilter : (FontViewModel?) -> Boolean {
    override fun invoke(it: FontViewModel?): Boolean {
      return it is InstalledFontViewModel
    }
  }

  private object ItemFontNamePairMapper : (FontListItem) -> Pair<String, String> {
    /**
     * The analytics font name is the display name, not fontName, and the category is the item
     * tag's name.
     */
    override fun invoke(item: FontListItem) = item.font.fontViewModel.fontDisplayName to item.tag.name
  }

  private object ShownTextFilter : (FontListItem) -> Boolean {
    override fun invoke(it: FontListItem) = !it.isAutoSelected
  }

  /**
   * Uses the same check as ShownTextFilter, applied here to the stream that changes the font.
   */
  private object ShownItemFilter : (FontListItem) -> Boolean {
    override fun invoke(it: FontListItem): Boolean {
      return !it.isAutoSelected
    }
  }
}
