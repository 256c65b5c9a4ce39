/*
 * Builds a fixed, ordered list of named collage processors offered as decorator choices. Each read
 * of decorators constructs new plain decorators. It also fetches the background, ML background,
 * blurred-image and cutout decorators from ServiceLocator: the ML one is keyed by the capture task
 * scheduler, and the blurred-image and cutout ones by the collage id. The list order is set by the
 * final listOf call, not by the order the variables are declared.
 */
package app.layoutpicker

import app.anchor.ImageFitMode
import app.background.MlBackgroundDecorator
import com.garviria.common.CBAlignment
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.BackgroundDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.BlurredImageDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignedDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.DefaultColorDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.AlignmentDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.FastModeTextDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.JitterDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.MaskCutoutDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.PrepareCollageDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.RandomRotationDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.ShrinkDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.SingleScrapLayoutDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.StickerDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.TextDecorator
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.util.ServiceLocator

class DefaultDecoratorListSource(
    private val collageId: Long,
    private val captureTaskScheduler: CaptureTaskScheduler
) : DecoratorListSource {
    /**
     * This is a getter, not a stored list, so every access rebuilds the list and repeats the setup
     * calls on the fetched decorators. Reading it twice gives two separate lists.
     */
    override val decorators: List<DecoratorUiModel>
        get() {
            val singleScrapLayout = SingleScrapLayoutDecorator()
            val extendDecorator = AlignmentDecorator(CBAlignment.Left, 0.3f, true)
            // setBackgroundType(Random) is applied to whatever instance ServiceLocator returns,
            // and it is applied again each time the list is built.
            val backgroundDecorator = ServiceLocator.get<BackgroundDecorator>()
                .apply { setBackgroundType(BackgroundDecorator.BackgroundType.Random) }
            val jitterDecorator = JitterDecorator()
            // The four rotation entries differ only in fit mode and strategy: IndividualRandom
            // with no fitting, IndividualSameValue with no fitting, the default strategy with no
            // fitting, and the default strategy with Fill.
            val rotateIndividualRandom = RandomRotationDecorator(
                ImageFitMode.None,
                RandomRotationDecorator.RotationStrategy.IndividualRandom
            )
            val rotateIndividualSame = RandomRotationDecorator(
                ImageFitMode.None,
                RandomRotationDecorator.RotationStrategy.IndividualSameValue
            )
            val rotateGroupDecorator = RandomRotationDecorator(ImageFitMode.None)
            val rotateAndFill = RandomRotationDecorator(ImageFitMode.Fill)
            val prepareCollageDecorator = PrepareCollageDecorator()
            // Fill and Fit are both centred and differ only in fit mode, while AlignSide aligns to
            // the bottom using Fit.
            val fillCenteredDecorator = AlignedDecorator.createCentered(ImageFitMode.Fill)
            val fitCenteredDecorator = AlignedDecorator.createCentered(ImageFitMode.Fit)
            val alignSideDecorator = AlignedDecorator.createForAlignment(CBAlignment.Bottom, ImageFitMode.Fit)
            val stickerDecorator = StickerDecorator()
            val textDecorator = TextDecorator(null)
            val fontPairing = FastModeTextDecorator(null, 0.75f)
            val borderDecorator = DefaultColorDecorator()
            // reset() is called on the located ML background decorator before it is listed, each
            // time the list is built.
            val mlBackgroundDecorator = ServiceLocator.get<MlBackgroundDecorator>(captureTaskScheduler).apply {
                reset()
            }
            // The blur and cutout decorators are looked up by this source's collage id, so they
            // are tied to the collage given at construction.
            val blurredImageDecorator = ServiceLocator.get<BlurredImageDecorator>(collageId)
            val maskCutoutDecorator = ServiceLocator.get<MaskCutoutDecorator>(collageId)
            val shrinkScrapDecorator = ShrinkDecorator()

            // No entry passes a toast, so each one keeps the empty default. The names are plain
            // strings shown as written.
            return listOf(
                DecoratorUiModel("Grid Filter", singleScrapLayout),
                DecoratorUiModel("Extend Canvas", extendDecorator),
                DecoratorUiModel("Move", jitterDecorator),
                DecoratorUiModel("ScrapToGrid", prepareCollageDecorator),
                DecoratorUiModel("Rotate", rotateIndividualRandom),
                DecoratorUiModel("Rotate2", rotateIndividualSame),
                DecoratorUiModel("Rotate group", rotateGroupDecorator),
                DecoratorUiModel("Rotate and Fill", rotateAndFill),
                DecoratorUiModel("Fill", fillCenteredDecorator),
                DecoratorUiModel("Fit", fitCenteredDecorator),
                DecoratorUiModel("AlignSide", alignSideDecorator),
                DecoratorUiModel("Add Sticker", stickerDecorator),
                DecoratorUiModel("Add Text", textDecorator),
                DecoratorUiModel("FontPairing", fontPairing),
                DecoratorUiModel("Add BG", backgroundDecorator),
                DecoratorUiModel("ML BG", mlBackgroundDecorator),
                DecoratorUiModel("Blur Bg", blurredImageDecorator),
                DecoratorUiModel("Border", borderDecorator),
                DecoratorUiModel("Cutout", maskCutoutDecorator),
                DecoratorUiModel("Shrink Scrap", shrinkScrapDecorator)
            )
        }
}
