/*
 * Watches font picks and text edits for a text scrap and, when curved text nearly wraps a full
 * circle, rescales its bending and kerning so it fits that circle. Font picks become typefaces and
 * are combined with the scrap's text model stream, then turned into a FontStyleState on a
 * computation thread. A state passes on only when its text differs from the one before it.
 * Near-circle states become a ScrapUpdateTextModelCommand, which is applied and run on the collage
 * on the main thread until stop() completes stopSignal.
 */
package com.garviria.renrenex.editor.pickers

import android.graphics.Typeface
import com.garviria.renrenex.editor.commands.ScrapUpdateTextModelCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.util.CurvedTextUtil
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.util.TextMeasureUtil
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.observeComputationObservable
import com.garviria.util.rxutil.observeMain
import com.garviria.util.rxutil.subscribeUntil
import fonts.FontViewModel
import fonts.InstalledFontViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import kotlin.math.PI
import kotlin.math.abs

class FontPickerPresenter(
    private val textPickerWidget: TextPickerViewModel,
    pickerContainer: StateProvider,
    drasaLorWidget: DrasaLorWidget,
    fontChange: Observable<FontViewModel>
) : PickerPresenter(
    pickerContainer,
    EmptyPresenters.emptyEditorPresenter
) {

    private val collage = drasaLorWidget.collage

    init {
        val textScrapModel = textPickerWidget.textScrapModel

        createFontStates(
            textScrapModel,
            fontChange.mapNotNull(TypefaceExtractor)
        )
            .distinctUntilChanged(FontTextExtractor)
            .mapNotNull {
                // Only near-circle text is rewritten; any other state maps to null and is dropped
                // by mapNotNull.
                if (it.isCloseToCircle) {
                    val width =
                        TextMeasureUtil.measureMultiLine(it.text, it.textSize, it.kerning, it.typeface).width().toFloat()
                    val factor =
                        CurvedTextUtil.scaleFromCircumference(it.textSize, width)
                    // The magnitude is clamped to 0.2..1 and keeps the sign of the old bending;
                    // bending 0 never gets here because isCloseToCircle requires it to be nonzero.
                    // Example: factor 1.4 with bending -0.5 gives -1, and factor 0.1 with bending
                    // 0.3 gives 0.2.
                    val bending = when {
                        it.bending > 0 -> factor.coerceIn(0.2f, 1f)
                        else -> -factor.coerceIn(0.2f, 1f)
                    }

                    // The ratio solved for the new bending is stored as the new kerning.
                    val solveBendingRatio =
                        CurvedTextUtil.solveBendingRatio(it.text, it.textSize, bending, it.typeface)
                    // The old model is read from the store at this moment, not from the state, and
                    // the command keeps it as its old side.
                    val oldModel = textPickerWidget.textModelStore.currentScrap
                    val newModel = oldModel.copy(bending = bending, kerning = solveBendingRatio)
                    ScrapUpdateTextModelCommand(textScrapModel.id, oldModel, newModel)
                } else {
                    null
                }
            }
            .observeMain()
            .subscribeUntil(stopSignal, onNext = {
                applyCommand(it)
                it.doo(collage)
            })
    }

    private fun createFontStates(
        textScrapModel: TextScrapModel,
        typefaceSignal: Observable<Typeface>
    ): Observable<FontStyleState> {
        return Observables.combineLatest(textScrapModel.textModelSubject.hide(), typefaceSignal)
            .observeComputationObservable()
            .map(FontStateMapper)
    }

    override fun stop() {
        super.stop()
        // Completing stopSignal ends the subscription made in init, after the base stop logic has
        // run.
        stopSignal.onComplete()
    }

    companion object {
        /**
         * Largest absolute gap between curve circumference and measured text width for which text
         * still counts as close to a circle.
         */
        private val FONT_CIRCLE_THRESHOLD = 100F
    }

    private object FontStateMapper : (Pair<TextModel, Typeface>) -> FontStyleState {
        override fun invoke(pair: Pair<TextModel, Typeface>): FontStyleState {
            val (textModel, typeface) = pair

            val textSize = textModel.font.pointSize
            // The absolute curve factor is used as a radius, so a factor of 100 gives a
            // circumference of about 628.
            val textCircumference =
                abs(CurvedTextUtil.curveFactor(textSize, textModel.bending)) * 2 * PI.toFloat()
            val textWidth =
                TextMeasureUtil.measureMultiLine(textModel.text, textSize, textModel.kerning, typeface).width().toFloat()

            // Example: circumference 628 and width 560 differ by 68, which is under 100, so the
            // text counts as near-circle; straight text with bending 0 never does.
            val isCloseToCircle =
                textModel.bending != 0f && abs(textCircumference - textWidth) < FONT_CIRCLE_THRESHOLD

            return FontStyleState(
                textSize,
                textModel.text,
                textModel.bending,
                textModel.kerning,
                typeface,
                isCloseToCircle
            )
        }
    }

    private object TypefaceExtractor : (FontViewModel) -> Typeface? {
        override fun invoke(fontViewModel: FontViewModel): Typeface? {
            // Only installed fonts yield a typeface; other font models give null, are filtered out
            // and never produce a state.
            return if (fontViewModel is InstalledFontViewModel) {
                fontViewModel.typeFace
            } else {
                null
            }
        }

    }

    private class FontStyleState(
        val textSize: Float,
        val text: String,
        val bending: Float,
        val kerning: Float,
        val typeface: Typeface,
        val isCloseToCircle: Boolean
    )

    /**
     * Key for distinctUntilChanged: a state whose text equals the previous one is dropped, even
     * when its typeface or bending changed.
     */
    private object FontTextExtractor : (FontStyleState) -> String {
        override fun invoke(state: FontStyleState): String {
            return state.text
        }
    }

}
