package com.garviria.renrenex.editor.widget

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

/**
 * Creates the Presenter of a scrap model
 */
abstract class ScrapWidgetFactory {

  /**
   * Subclasses decide which widget type wraps each scrap model.
   */
  abstract fun createWidget(scrap: BaseScrapModel): ScrapWidget
}
