package com.garviria.renrenex.model

import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.util.rxutil.ValueSubject

class TextScrapHolder(val textScrapModel: TextScrapModel) {
  private val fontNameSubject = ValueSubject(textScrapModel.getFontName())
  val scrapSubject = ValueSubject(textScrapModel.textModel)

  /**
   * The initial font name comes from getFontName. Later values come from the assigned model's font.
   * Both subjects are updated before the field itself is stored.
   */
  var currentScrap: TextModel = textScrapModel.textModel
    set(value) {
      fontNameSubject.value = value.font.fontName
      scrapSubject.value = value
      field = value
    }
}
