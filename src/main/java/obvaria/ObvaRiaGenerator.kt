/*
 * Builds designer collage layout options for a set of photos. It asks ObvaRiaSource for layouts
 * that match the set's aspect-ratio count and turns each layout into a collage option. Each option
 * is rescaled and wrapped in a LayoutOption tagged with this algorithm, the ObvaRia preset and the
 * collection index. A set with fewer than 2 or more than 4 photos gets an empty list at once,
 * without asking the source.
 */
package obvaria

import app.anchor.CollageRescaler
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BaseLayoutAlgorithm
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import io.reactivex.Completable
import io.reactivex.Single
import app.scrap.CollageOptionData

class ObvaRiaGenerator(
  captureTaskScheduler: CaptureTaskScheduler,
  private val designerLayoutSource: ObvaRiaSource,
  private val numberOfCollageToGenerate: Int,
  collectionIndex: Int
) : BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {

  override val optionLocalizer: LayoutType.DesignerLayoutType = LayoutType.DesignerLayoutType

  override fun getCollageOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Single<List<LayoutOption>> {
    val numberOfPhotos = generationContext.collageConfig.scraps.size
    // The source throws IllegalArgumentException for totals outside 2..4, so a set of 5 photos
    // gets an empty list here instead of reaching that call.
    if (numberOfPhotos !in 2..4) return Single.just(emptyList())
    val photoRatioCount = generationContext.collageConfig.totalRatio
    // firstOrError keeps only the first list the source emits, so each call yields one batch of
    // layouts and ignores later config updates.
    return designerLayoutSource.getLayouts(photoRatioCount, numberOfCollageToGenerate).firstOrError().map { layouts ->
      val collageOptions = CollageOptionData.toCollages(
        generationContext.collageConfig,
        layouts
      )
      collageOptions.map { collageOption ->
        CollageRescaler.rescaleCollage(collageOption)
        LayoutOption.createNew(
          layoutAlgorithm = optionLocalizer,
          type = getPresetType(),
          numberOfPhoto = numberOfPhotos,
          collage = collageOption,
          collectionIndex = collectionIndex
        )
      }
    }
  }

  private val storedCollectionIndex = collectionIndex

  fun getPresetType(): LayoutPreset = LayoutPreset.ObvaRia

  /**
   * Returns the index passed to the constructor, as kept in storedCollectionIndex.
   */
  override val collectionIndex: Int get() = storedCollectionIndex
}
