/*
 * Supplies the single snapshot layout option for the layout picker, built from the collage passed
 * in at construction. observeCollageOptions first emits an option with an empty thumbUrl and, when
 * the palette source's config asks for thumbnails, then a copy carrying the captured thumbnail
 * URI. That stream goes through accumulateReplacing with a predicate matching options by equal
 * collectionIndex. getCollageOptions rescales the snapshot collage and builds a one-item list when
 * its Single is subscribed.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.snapshot

import app.anchor.rescaleCollage
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.rxutil.accumulateReplacing
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Provides the special Snapshot layout option built from the current collage.
 */
class SnapshotLayoutGenerator(
  private val captureTaskScheduler: CaptureTaskScheduler,
  private val snapShotCollage: Collage,
  val collectionIndex: Int,
): CollageOptionSource {

  /**
   * Every option built here uses this SnapshotLayoutType object as its layoutAlgorithm.
   */
  override val optionLocalizer: LayoutType.SnapshotLayoutType
    get() = LayoutType.SnapshotLayoutType

  override fun observeCollageOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Observable<List<LayoutOption>> {
    //Build an LayoutOption without thumbnailPath firstly and show it to Layout Picker
    val initialOption = LayoutOption.createNew(
      layoutAlgorithm = optionLocalizer,
      type = LayoutPreset.Snapshot,
      numberOfPhoto = 1,
      collage = snapShotCollage,
      thumbUrl = "",
      collectionIndex = collectionIndex,
    )

    // With thumbnail generation off, only initialOption is emitted.
    return createOptionObservable(
      collageCaptureTaskPool = captureTaskScheduler,
      collageOption = initialOption,
      collectionIndex = collectionIndex,
      isGeneratingThumbnail = generationContext.collageConfig.isGeneratingThumbnail
    ).accumulateReplacing { collageOption, collageOption2 ->
      collageOption.collectionIndex == collageOption2.collectionIndex
    }
  }

  override fun getCollageOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Single<List<LayoutOption>> {
    // Runs when getCollageOptions is called, not on subscription, so the rescale happens even if
    // the Single is never subscribed.
    rescaleCollage(snapShotCollage)
    return Single.fromCallable { buildOptionList(generationContext) }
  }

  private fun buildOptionList(generationContext: ColorPaletteSource): List<LayoutOption> {
    // numberOfPhoto follows the config's scrap count (3 scraps gives 3), unlike the fixed 1 in
    // observeCollageOptions; thumbUrl is left to createNew's default.
    val option = LayoutOption.createNew(
      layoutAlgorithm = optionLocalizer,
      type = LayoutPreset.Snapshot,
      numberOfPhoto = generationContext.collageConfig.scraps.size,
      collage = snapShotCollage,
      collectionIndex = collectionIndex,
    )

    return listOf(option)
  }
}
