/*
 * Presents a slideshow scrap as a selectable widget of type SLIDESHOW and exposes the scrap's
 * configuration as a stream.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.scrap.ScrapType

import io.reactivex.Observable

import slideshow.SlideshowConfiguration
import slideshow.SlideshowScrap

class SlideshowScrapWidget(
  override val scrap: SlideshowScrap,
  schedulers: SchedulerProvider
) :
  AbstractScrapWidget(scrap, ScrapType.SLIDESHOW, schedulers), Selectable {

  override val isSelected: Boolean
    get() = scrap.isRemovable

  /**
   * Each access builds a new stream that emits the scrap's configuration at that moment first,
   * then every value pushed to its configuration subject.
   */
  val scrapEvents: Observable<SlideshowConfiguration>
    get() = scrap.configurationSubject.startWith(scrap.configuration)
}
