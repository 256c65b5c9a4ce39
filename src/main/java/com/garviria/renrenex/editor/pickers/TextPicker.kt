/*
 * Keeps a text scrap's stored width, and sometimes its scale, in step with its text and font while
 * the text picker is open. bindFontChanges measures the text for each font or text change and
 * writes the width back through size commands, plus scale commands when the scrap started at scale
 * 2.5. It also watches the scrap for scale, width or bending changes that this picker did not
 * make, and then stops itself. pendingWidth and lastScale hold this picker's own last writes, so
 * those filters can tell them apart. Every subscription ends when stop completes stopSignal.
 */
package com.garviria.renrenex.editor.pickers

import android.graphics.Typeface
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.util.TextMeasureUtil
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.subscribeUntil
import fonts.FontViewModel
import fonts.InstalledFontViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import kotlin.math.min

class TextPicker(
    private val textPickerWidget: TextPickerViewModel,
    pickerContainer: StateProvider,
    private val drasaLorWidget: DrasaLorWidget,
    private val maxWidth : Int
) : PickerPresenter(pickerContainer, EmptyPresenters.emptyEditorPresenter) {
    private val textScrap: TextScrapModel = textPickerWidget.textScrapModel
    private val collage: Collage = drasaLorWidget.collage
    private val scrapId: String = textScrap.id
    private val textWidget: TextScrapWidget? =
        drasaLorWidget.collageProvider.findScrapWidget(scrapId) as? TextScrapWidget

    /**
     * Scale of the scrap when the picker was created; the fitted scale is always derived from it,
     * never from a previously shrunk value.
     */
    private var initialScale = textScrap.positioning.scale

    /**
     * -1 means no width has been measured yet.
     */
    private var pendingWidth = -1f
    /**
     * The scale this picker last wrote, so its own scale change is not treated as an outside edit.
     */
    private var lastScale = initialScale

    private fun bindWidthUpdates(textWidthUpdated: Observable<Float>) {
        textWidthUpdated.subscribeUntil(stopSignal){
                // Shrink the scale so the measured text fits into the maximum width
                val autoWidth = maxWidth / initialScale - 46.4f
                val newScale = if(it > autoWidth){
                    min(initialScale * (autoWidth / it), initialScale)
                }else{
                    initialScale
                }

                // Nothing is issued when the fitted scale equals the current one, so unchanged
                // widths send no command.
                if(newScale != textPickerWidget.textScrapModel.positioning.scale) {
                    val positioning = textPickerWidget.textScrapModel.positioning
                    val cmd = ScrapUpdatePositionCommand(
                        scrapId,
                        positioning,
                        positioning.copy(scale = newScale)
                    )
                    // Set before the command runs, so the scale filter in bindFontChanges sees
                    // this change as the picker's own.
                    lastScale = newScale
                    applyCommand(cmd)
                    cmd.doo(collage)
                }
            }
    }

    fun bindFontChanges(fontChange: Observable<FontViewModel>) {
        val fontChangedObservable = fontChange
            .mapNotNull(TypefaceMapper)

        // Emits only after both sources have emitted once, then on every change of either.
        val fontWithTextChanged = Observables.combineLatest(
            fontChangedObservable, textPickerWidget.textModelStore.scrapSubject.observe()
        )
        val textWidthUpdated = fontWithTextChanged.map {
            val typeface = it.first
            val text = it.second
            // The point size is read from the scrap at each emission, not from the combined
            // values.
            val fontSize = textScrap.textModel.font.pointSize

            pendingWidth = TextMeasureUtil.measureWidth(
                text.text,
                fontSize,
                text.kerning,
                typeface)
            pendingWidth
        }.share()

        val scaleObservable = textScrap.positioningSubject.observe()
            .map(PositioningScaleMapper)
            .filter {
                it != lastScale
            }
        val widthObservable = textScrap.sizeSubject.observe()
            .map(SizeWidthMapper)
            .filter {
                // Ignores size changes before the first measurement and the size this picker just
                // wrote.
                pendingWidth != -1f && it != pendingWidth
            }
        val bendingObservable = textScrap.textModelSubject.observe()
            .map(ScrapFloatValueMapper)
            .filter(NonZeroFilter)

        // Scale fitting runs only for scraps whose starting scale is exactly 2.5.
        if(initialScale == 2.5f){
            bindWidthUpdates(textWidthUpdated)
        }

        // Subscribed after bindWidthUpdates, so for each width the scale command is issued before
        // the size command.
        textWidthUpdated.subscribeUntil(stopSignal){width ->
            textScrap.size.let{
                if(width != it.width) {
                    val cmd = ScrapUpdateSizeCommand(
                        scrapId,
                        it,
                        it.copy(width = width)
                    )
                    applyCommand(cmd)
                    cmd.doo(collage)
                }
            }
        }

        // Any outside scale, width or bending change locks the text widget and ends the picker.
        Observable.merge(scaleObservable, widthObservable, bendingObservable)
            .subscribeUntil(stopSignal){
                textWidget?.isInteractive = false
                stop()
            }
    }


    override fun stop() {
        super.stop()
        // Completing stopSignal ends every subscription bound with subscribeUntil above.
        stopSignal.onComplete()
    }

    companion object {
    }

    /**
     * Only installed fonts give a typeface here; all other font kinds give null.
     */
    private object TypefaceMapper : Function1<FontViewModel, Typeface?> {
        override fun invoke(font: FontViewModel): Typeface? {
            return when (font) {
                is InstalledFontViewModel ->
                    font.typeFace
                else -> null
            }
        }
    }

    private object NonZeroFilter : Function1<Float, Boolean> {
        override fun invoke(value: Float): Boolean {
            return value != 0f
        }
    }

    private object ScrapFloatValueMapper : Function1<TextModel, Float> {
        override fun invoke(textModel: TextModel): Float {
            return textModel.bending
        }
    }

    private object SizeWidthMapper : Function1<CBSizeF, Float> {
        override fun invoke(size: CBSizeF): Float {
            return size.width
        }
    }

    private object PositioningScaleMapper : Function1<CBPositioning, Float> {
        override fun invoke(positioning: CBPositioning): Float {
            return positioning.scale
        }
    }
}
