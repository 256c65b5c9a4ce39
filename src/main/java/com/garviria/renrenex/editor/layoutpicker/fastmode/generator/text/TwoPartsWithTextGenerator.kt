package com.garviria.renrenex.editor.layoutpicker.fastmode.generator.text

import com.garviria.common.CBAlignment
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.ApplicationRatio
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOptionSorter
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutCollageGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.CenterDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.generator.MixedLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BaseLayoutAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.getRoiMetadata
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.toRectList
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.util.ScreenUtils
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoSingle
import app.anchor.ImageFitMode
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.rxMaybe
import app.layoutfilter.FastModeLayoutFilter.filterSupported
import app.scrap.LayoutPreset
import app.scrap.LayoutType

class TwoPartsWithTextGenerator(
  private val factory: LayoutCollageGenerator,
  private val captureTaskScheduler: CaptureTaskScheduler,
  collectionIndex: Int
) : BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {
  companion object {}

  /**
   * How many non-roi and roi options.
   */
  private data class TwoPartOptionCountData(
    val nonRoiCount: Int,
    val roiCount: Int = 0
  ) {
    val totalCount get() = nonRoiCount + roiCount
  }

  private val generatorType = LayoutType.TwoPartsTextLayoutType

  /**
   * Determine the total option count, also the number of roi and non-roi options.
   */
  private fun ColorPaletteSource.getOptionCountData(): Single<TwoPartOptionCountData> {
    val scraps = collageConfig.scraps
    // if there is no scrap, then no option.
    val scrapCount = scraps.size
    // More than 20 scraps also gives no options, through the last return.
    if (scrapCount == 0) return Single.just(TwoPartOptionCountData(0))
    // if there is 2~8 scraps, then give non-roi option.
    if (scrapCount in 2..8) return Single.just(TwoPartOptionCountData(nonRoiCount = 1))
    // if there is 9~20 scraps, then give 2 pure non-roi options.
    if (scrapCount in 9..20) return Single.just(TwoPartOptionCountData(nonRoiCount = 2))
    // If there is only 1 scrap, decide by its ROI.
    if (scrapCount == 1) {
      // If the Maybe completes empty, flatMapSingle signals NoSuchElementException. Both that case
      // and any lookup error end in fallbackCountData.
      return rxMaybe { scraps.first().getRoiMetadata(this@getOptionCountData) }
        .flatMapSingle { roiMetadata ->
          when (roiMetadata.toRectList().size) {
            0 -> {
              // If there aren't ROI, give 2 pure non-roi options.
              Single.just(TwoPartOptionCountData(nonRoiCount = 2))
            }
            1 -> {
              // If there are only 1 ROI, give 1 pure non-roi options.
              Single.just(TwoPartOptionCountData(nonRoiCount = 1))
            }
            else -> {
              // Otherwise, give 1 pure non-roi options, and 2 roi options.
              Single.just(TwoPartOptionCountData(nonRoiCount = 1, roiCount = 2))
            }
          }
        }.onErrorReturn { fallbackCountData(it) }
        .subscribeIoSingle()
    }

    // Otherwise, no option given.
    return Single.just(TwoPartOptionCountData(0))
  }

  /**
   * The error is ignored, and the single-scrap case is treated like a scrap with no ROI.
   */
  private fun fallbackCountData(error: Throwable): TwoPartOptionCountData {
    return TwoPartOptionCountData(nonRoiCount = 2)
  }

  /** Return a sub list that balances the non-roi and roi options. */
  private fun List<LayoutOption>.filterOptions(countData: TwoPartOptionCountData): List<LayoutOption> {
    val nonRoi: MutableList<LayoutOption> = mutableListOf()
    val roi: MutableList<LayoutOption> = mutableListOf()
    for (option in this.shuffled()) {
      // Stops as soon as both counts match the target. Because the input is shuffled, the picked
      // options vary between calls. When a kind has too few options, fewer than totalCount are
      // returned.
      if (TwoPartOptionCountData(nonRoi.size, roi.size) == countData) break
      if (option.type == LayoutPreset.MultipleRoi) {
        if (roi.size < countData.roiCount) {
          roi.add(option)
        }
      } else {
        if (nonRoi.size < countData.nonRoiCount) {
          nonRoi.add(option)
        }
      }
    }

    // Non-ROI options always come before ROI options in the result.
    return nonRoi + roi
  }

  /** To portrait-option, we need to force them into portrait collage mode. */
  private fun toPortraitOption(
    option: LayoutOption
  ): LayoutOption {
    // if it's already portrait, we don't need to do anything.
    if (option.collage.size.width < option.collage.size.height) {
      return option
    }
    // The option's collage is modified in place, not copied. The same instance is passed into the
    // returned option.
    val collage = option.collage
    // new height of the collage.
    // The slots are scaled down into the top 70% of the taller collage.
    val newHeight = (collage.height / 0.7f).toInt()
    collage.size = CBSize(collage.width, newHeight)
    // Slot ratios are scaled by 0.7, so every slot stays inside the top 70%. The bottom 30% stays
    // empty for the text region.
    collage.grid.slots
      .map {
        it.copyWith(
          originY = it.originY * 0.7f,
          heightRatio = it.heightRatio * 0.7f
        )
      }
      .let { collage.grid.slots.clear(); collage.grid.slots.addAll(it) }
    return LayoutOption.copyOption(option, layoutAlgorithm = LayoutType.TwoPartsTextLayoutType, collage = collage)
  }

  private fun createGenerator(): CollageOptionSource {
    return LayoutOptionSorter(
      listOf(
        factory.createGridAlgorithmOptionGenerator(collectionIndex),
        factory.createMultiFacePhotoAlgorithmOptionGenerator(collectionIndex)
      ),
      captureTaskScheduler,
      sortOutput = false
    )
  }

  private fun generateOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Single<List<LayoutOption>> {
    return generationContext.getOptionCountData()
      .flatMap { optionCountData ->
        if (optionCountData.totalCount == 0) return@flatMap Single.just(emptyList<LayoutOption>())
        // Re-generate the options in the portrait mode
        val screenWidth = ScreenUtils.getScreenWidth()
        // The generation height is 70% of a portrait collage of screen width. toPortraitOption
        // then divides by 0.7, which brings the height back to about screenWidth /
        // ApplicationRatio.portrait.
        val portraitHeight = (screenWidth / ApplicationRatio.portrait * 0.7f).toInt()
        val portraitConfig = generationContext.collageConfig.copy(collageSize = CBSize(screenWidth, portraitHeight))
        // Generate the options
        val portraitContext = ColorPaletteSource(portraitConfig, generationContext.analyzedMetadataProvider)

        // filterSupported() runs on the landscape or square options before they are stretched to
        // portrait, so the filter sees the sizes as generated.
        createGenerator()
          .getCollageOptions(portraitContext, lifecycle)
          .map { options ->
            // Here, we do filter before we turn to portrait layout
            options.filterSupported().map { toPortraitOption(it) }
          }
          .map { portraitOptions ->
            // Filter by the countData
            portraitOptions.filterOptions(optionCountData)
          }
      }
      // Render the options with the collage color
      .flatMap { outputOptions ->
        val regionalInfo = CBRectF(0f, 0.7f, 1f, 1f)
        val scrapAligner = CenterDecorator(ImageFitMode.Fit)

        // append the color to the option
        val topImageConverter = generationContext
          .getCollageColor()
          .flatMap { colorSwatch ->
            val scheduler = Schedulers.io()
            // Zipping an empty list never emits, so it is handled separately
            val renderedOptions: Single<List<Opt<LayoutOption>>> = if (outputOptions.isEmpty()) {
              Single.just(emptyList())
            } else {
              // Renders run in parallel on the io scheduler. The results keep the order of
              // outputOptions. One failed render fails the whole zip, while an empty Opt result is
              // only dropped below.
              Single.zip(
                outputOptions
                  .map {
                    // The rendered region covers the bottom 30% (y from 0.7 to 1), which matches
                    // the space that toPortraitOption leaves free.
                    MixedLayoutGenerator.textOptionForRect(
                      it,
                      regionalInfo,
                      text = generationContext.collageKey,
                      alignmentSide = CBAlignment.Top,
                      textToSlotRatio = 0.5f,
                      swatch = colorSwatch
                    )
                      .subscribeIoSingle()
                      .flatMap { result ->
                        result.valueOrNull
                          ?.let { option ->
                            scrapAligner.prepareCollage(option.collage)
                              .map { Opt(option) }
                          }
                          ?: Single.just(result)
                      }.subscribeOn(scheduler)
                  }
              ) { results -> results.toList().filterIsInstance<Opt<LayoutOption>>() }
            }
            renderedOptions.map { results -> results.mapNotNull { it.valueOrNull } }
          }
          .subscribeIoSingle()
        topImageConverter
      }
  }

  override fun getCollageOptions(
    generationContext: ColorPaletteSource,
    lifecycle: Completable
  ): Single<List<LayoutOption>> =
    // First, determine how many options we need to give
    generateOptions(generationContext, lifecycle)

  override val optionLocalizer get() = generatorType
}
