/*
 * Turns the collage options returned by getCollageOptions into a stream of layout option lists and
 * gives an empty layout preset as the default config. The stream starts with an empty list and
 * replaces any error with an empty list after logging it. Disposing of the stream cancels every
 * task on the capture scheduler.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.collectDistinct
import io.reactivex.Completable
import io.reactivex.Observable
import app.scrap.LayoutPreset

abstract class BaseLayoutAlgorithm(
  private val captureTaskScheduler: CaptureTaskScheduler,
  open val collectionIndex: Int,
) : CollageOptionSource {
  private val layoutPreset: LayoutPreset = LayoutPreset.Empty

  override fun observeCollageOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Observable<List<LayoutOption>> {

    val observable = getCollageOptions(generationContext, lifecycle).toObservable()

    // Each option list is flattened, and each option gets its own observable from
    // createOptionObservable. collectDistinct then gathers the results, comparing them by id.
    return observable
      .flatMapIterable { it }
      .flatMap { collageOption ->
        createOptionObservable(
          captureTaskScheduler,
          collageOption,
          collectionIndex,
          generationContext.collageConfig.isGeneratingThumbnail
        )
      }
      .collectDistinct { t1, t2 -> t1.id == t2.id }
      .doOnError { logWarning(it.message.toString(), tag = name) }
      .onErrorReturnItem(listOf())
      .startWith(listOf<LayoutOption>())
      .doOnDispose { captureTaskScheduler.cancelAll() }
  }

  /**
   * Ignores the collage and returns LayoutPreset.Empty unless a subclass overrides this method.
   */
  open fun buildConfig(collage: Collage): LayoutPreset {
    return layoutPreset
  }
}
