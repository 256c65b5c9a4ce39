/*
 * Builds at most one fast-mode layout option for a one-photo collection: the photo is cut out with
 * a mask, placed on a screen-width canvas, captioned with the collection key and then recentred.
 * getCollageOptions chains mask lookup, collage creation, text decoration and alignment as Rx
 * steps. The mask URL and its resolved size are cached, so both the collage and the size lookup
 * reuse one result. An option is produced only when the scrap has non-empty region-of-interest
 * metadata, and any error turns into an empty list.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.cutout

import com.garviria.common.CBAlignment
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignedDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.FastModeTextDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.MaskCutoutDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.TextDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BaseLayoutAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.getRoiMetadata
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.toRectList
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.ScrapSizeProvider
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.imageanalyzer.Swatch
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.BitmapLoader
import com.garviria.util.ScreenUtils
import app.anchor.ImageFitMode
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import io.reactivex.Completable
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxMaybe

class CutoutWithTextCollageOptionGenerator(
    captureTaskScheduler: CaptureTaskScheduler,
    override val collectionIndex: Int,
    private val scrapHelper: ScrapSizeProvider
) : BaseLayoutAlgorithm(captureTaskScheduler, collectionIndex) {
    override val optionLocalizer: LayoutType.TwoPartsTextLayoutType = LayoutType.TwoPartsTextLayoutType
    private val collageType = LayoutPreset.Cutout
    /**
     * Read once at construction; the canvas height is derived from this width in
     * createMaskedCollage.
     */
    private val canvasSize: Int = ScreenUtils.getScreenWidth()

    companion object {}

    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        // Collections with zero or several scraps give no option, and so does a scrap with no
        // image URL.
        if (generationContext.collageConfig.scraps.size != 1) return Single.just(emptyList())
        val scrap = generationContext.collageConfig.scraps[0]
        val imageUrl = scrap.imageUrl ?: return Single.just(emptyList())

        // cache() is needed because scrapSize and collage both subscribe to this Single inside the
        // zip below; without it the mask and size lookup would run twice.
        val maskedUrl = MaskCutoutDecorator(generationContext.analyzedMetadataProvider)
            .maskToUrl(imageUrl)
            .flatMap { maskUrl ->
                scrapHelper.resolveSizeForMask(
                    CBSize(scrap.width, scrap.height),
                    imageUrl,
                    maskUrl
                ).map { maskUrl to it }
            }
            .cache()

        val scrapSize = maskedUrl.map { it.second }

        val collage = maskedUrl.map { (maskUrl, maskedSize) ->
            createMaskedCollage(maskUrl, maskedSize, scrap)
        }

        val option = collage.map {
            LayoutOption.createNew(
                layoutAlgorithm = optionLocalizer,
                type = collageType,
                numberOfPhoto = generationContext.collageConfig.scraps.size,
                collage = it,
                collectionIndex = collectionIndex
            )
        }

        // If getRoiMetadata returns null, the Maybe completes empty. In RxJava 2, flatMapSingle
        // then signals NoSuchElementException, which onErrorReturn maps to an empty list.
        return rxMaybe { scrap.getRoiMetadata(generationContext) }
            .map { it.toRectList().isNotEmpty() }
            .flatMapSingle { hasRoi ->
                if (!hasRoi) return@flatMapSingle Single.just(emptyList())

                // Waits for the built option, the palette colour and the masked scrap size
                // together; option and scrapSize both come from the cached maskedUrl.
                val generationResult = Single.zip(
                    option,
                    generationContext.getCollageColor(),
                    scrapSize
                ) { o, c, s -> Triple(o, c, s) }

                generationResult.flatMap { res ->
                    val (o, c, s) = res
                    val bottomText = generationContext.collageKey

                    val alignmentCenter = CBAlignment.Bottom
                    // The caption box spans 0.2 to 0.8 horizontally and 0 to 0.3 vertically. This
                    // rect is passed to the decorator unchanged.
                    decorateWithText(
                        o,
                        textRect = CBRectF(0.2f, 0f, 0.8f, 0.3f),
                        text = bottomText,
                        color = c,
                        alignmentSide = alignmentCenter
                    ).flatMap { layoutOption ->

                        val bottomTextPhotoIds = computeUnionRect(layoutOption.collage, s)

                        // The value emitted by prepareCollage is discarded, and the emitted list
                        // holds the text-decorated option itself.
                        AlignedDecorator.createCentered(
                            scaleType = ImageFitMode.Fit,
                            customBoundingBox = bottomTextPhotoIds
                        ).prepareCollage(layoutOption.collage).map { listOf(layoutOption) }
                    }
                }
            }
            .onErrorReturn { emptyList() }
    }

    /**
     * Image scraps are measured from their centre point using the masked size times their scale.
     * Other scraps use boundingRectF, and all the rects are unioned. Example: centre (540, 700),
     * scale 0.5, size 800x600 gives left 340, top 550, right 740, bottom 850. With no unplaced
     * scraps, a zero-area rect at the canvas centre is returned.
     */
    private fun computeUnionRect(
        collage: Collage,
        scrapSize: CBSizeF,
    ): CBRectF {
        val defaultRect = CBRectF(
            collage.width / 2f,
            collage.height / 2f,
            collage.width / 2f,
            collage.height / 2f
        )
        return collage.unplacedScraps
            .map { scrap ->
                if (scrap is ImageScrapModel) {
                    val scale = scrap.positioning.scale
                    val point = scrap.positioning.point
                    CBRectF(
                        left = point.x - scrapSize.width * scale / 2,
                        top = point.y - scrapSize.height * scale / 2,
                        right = point.x + scrapSize.width * scale / 2,
                        bottom = point.y + scrapSize.height * scale / 2
                    )
                } else scrap.boundingRectF
            }
            .reduceOrNull { acc, rect -> acc.union(rect) }
            ?: defaultRect
    }

    private fun decorateWithText(
        option: LayoutOption,
        textRect: CBRectF,
        text: String,
        color: Swatch,
        alignmentSide: CBAlignment
    ): Single<LayoutOption> {
        // Text containing a newline goes to FastModeTextDecorator, which takes the option and the
        // alignment. Single-line text goes to TextDecorator, which receives neither. In both cases
        // the original option is emitted once prepareCollage succeeds.
        val decorator = if (text.contains("\n")) {
            FastModeTextDecorator(textRect, 0.5f, option, color, text, alignmentSide)
        } else {
            TextDecorator(textRect, color, text)
        }.prepareCollage(option.collage).map {
            option
        }
        return decorator
    }

    private fun createMaskedCollage(
        maskUrl: String,
        maskedSize: CBSizeF,
        scrap: BaseScrapModel
    ): Collage {
        val canvasHeight = (canvasSize / CollageConfig.defaultRatio).toInt()

        val collage = Collage.create(
            canvasSize,
            canvasHeight,
            Background.fromUrl(CollageModelSettings.defaultBackground)
        )

        // The scale fits the masked size into a box as wide as the canvas and 70% of its height.
        // For example, a canvas height of 1000 gives a box height of 700.
        val scale = BitmapLoader.fitScale(
            maskedSize.width.toInt(),
            maskedSize.height.toInt(),
            canvasSize,
            (canvasHeight * 0.7f).toInt(),
            0f
        )

        val scrapModel = ImageScrapModel.createEmpty().apply {
            // A fixed id, so each generated collage holds exactly one scrap with this id.
            id = "2"
            size = CBSizeF(scrap.width.toFloat(), scrap.height.toFloat())
            // Horizontally centred, and vertically centred at 65% of the canvas height. The scale
            // comes from the masked size, while size keeps the scrap's original dimensions.
            positioning = CBPositioning(canvasSize / 2f, canvasHeight * 0.65f, 0f, scale, 1)
            image.setUrl(scrap.imageUrl)
            this.maskUrl = maskUrl
        }

        collage.addScrap(scrapModel)
        return collage
    }
}
