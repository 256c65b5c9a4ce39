/*
 * Builds dynamic-preset collage options by picking sub-generators from the photo count and running
 * them in parallel on the io scheduler. It keeps the first two options, passes them through
 * presetStore, and for 2–4 photos also through collageDecorator. observeCollageOptions turns each
 * kept option into a per-option observable tagged DynamicPreset. The captureTaskScheduler is
 * shared with every sub-generator, and disposing the stream cancels all of its tasks.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.dynamicpreset

import app.background.MlBackgroundDecorator
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.DefaultColorDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.GridAlgorithmOptionGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BrickWallAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.CollageLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.FastModeLayoutAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.PicWallLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.accumulateDistinct
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import obvaria.ObvaRiaGenerator
import obvaria.ObvaRiaSource

class DynamicPresetGenerator(
  private val captureTaskScheduler: CaptureTaskScheduler,
  private val designerLayoutSource: ObvaRiaSource,
  val collectionIndex: Int,
) : CollageOptionSource {
  companion object {}

  override val optionLocalizer = LayoutType.DynamicPresetLayoutType

  private val collageDecorator: DefaultColorDecorator =
    ServiceLocator.get(DefaultColorDecorator::class.java)
  /**
   * reset runs once, at construction, before this instance makes any decorateCollages call.
   */
  private val presetStore: MlBackgroundDecorator =
    ServiceLocator.get(MlBackgroundDecorator::class.java, captureTaskScheduler).also {
      it.reset()
    }

  override fun getCollageOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Single<List<LayoutOption>> {
    val layoutOptions = createLayouts(generationContext.collageConfig.scraps.size)
    if (layoutOptions.isEmpty()) {
      return Single.just(emptyList())
    }
    // zip waits for every sub-generator, and an error from any of them fails the whole Single.
    // Results are concatenated in createLayouts order before take(2). With five photos and three
    // options from each algorithm, both kept options come from FastModeLayoutAlgorithm.
    return Single.zip(
      layoutOptions.map { collageOptionSource ->
        collageOptionSource.getCollageOptions(generationContext, lifecycle)
          .subscribeOn(Schedulers.io())
      }
    ) { collections ->
      collections.toList().filterIsInstance<List<LayoutOption>>().flatten().take(2)
    }
      // decorate collages
      .flatMap { collageOptions ->
        presetStore.decorateCollages(collageOptions.map { it.collage })
          .map {
            // The decoration result is discarded and the same option list moves on, but only after
            // decoration succeeds.
            collageOptions
          }
      }
      // build collages
      .flatMap { collageOptions ->
        buildCollages(collageOptions.map { it.collage }, generationContext.collageConfig).map {
          // As above, the built collages are not emitted; this step only gates and can fail the
          // chain.
          collageOptions
        }
      }
  }

  override fun observeCollageOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Observable<List<LayoutOption>> {
    return getCollageOptions(generationContext, lifecycle)
      .toObservable()
      .flatMapIterable { optionList -> optionList }
      .concatMapEager { collageOption ->
        val config = LayoutOption.copyOption(
          collageOption,
          type = LayoutPreset.DynamicPreset
        )
        createOptionObservable(
          captureTaskScheduler,
          config,
          collectionIndex,
          generationContext.collageConfig.isGeneratingThumbnail
        )
      }
      .accumulateDistinct { left, right ->
        left.id == right.id
      }
      .doOnDispose { captureTaskScheduler.cancelAll() }
  }

  /**
   * The photo count alone selects the generators. One photo gets the grid generator, 2–4 photos
   * get ObvaRiaGenerator, and everything else, including zero, gets the four layout algorithms.
   */
  private fun createLayouts(numberOfPhotos: Int): List<CollageOptionSource> {
    return if (numberOfPhotos == 1) {
      listOf(
        GridAlgorithmOptionGenerator(captureTaskScheduler, collectionIndex, isSVGOnly = false)
      )
    } else if (numberOfPhotos in 2..4) {
      listOf(ObvaRiaGenerator(captureTaskScheduler, designerLayoutSource, 2, collectionIndex))
    } else {
      listOf(
        FastModeLayoutAlgorithm(captureTaskScheduler, collectionIndex),
        PicWallLayoutGenerator(captureTaskScheduler, collectionIndex),
        CollageLayoutGenerator(captureTaskScheduler, collectionIndex),
        BrickWallAlgorithm(captureTaskScheduler, collectionIndex)
      )
    }
  }

  private fun isMediumPhotoCount(collageConfig: CollageConfig) =
    collageConfig.scraps.size in 2..4

  /**
   * Only the 2–4 photo range is prepared, which matches the ObvaRiaGenerator branch. Other counts
   * return the input unchanged.
   */
  private fun buildCollages(collages: List<Collage>, collageConfig: CollageConfig): Single<List<Collage>> {
    if (!isMediumPhotoCount(collageConfig)) return Single.just(collages)
    return collages
      .map {
        collageDecorator.prepareCollage(it)
          .subscribeOn(Schedulers.io())
      }
      .takeIf { it.isNotEmpty() }
      ?.let { Single.zip(it) { results -> results.toList().filterIsInstance<Collage>() } }
      ?: Single.just(emptyList())
  }
}
