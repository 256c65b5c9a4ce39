/*
 * Binds a text style widget to the current text scrap in both directions. Outline, alignment,
 * bending and kerning changes from the widget go through applyUpdate, which stores the new model,
 * passes an update command to applyCommand and applies it to the collage. Bending and kerning of
 * the scrap's observed text model are fed back into the widget. Confirm publishes the scrap and,
 * after a delay, starts a text manipulator and logs analytics; cancel logs and signals completion.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.commands.ScrapUpdateTextModelCommand
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.renrenex.textpicker.widget.TextStylePresenter
import com.garviria.util.rxutil.runAfter
import com.garviria.util.rxutil.subscribeSingleUntil
import com.garviria.util.rxutil.subscribeUntil
import java.util.concurrent.TimeUnit

class TextPickerPresenter(
   pickerContainer: StateProvider,
   private val textStylePickerWidget: TextStylePresenter,
   private val collage: Collage,
   private val textPickerWidget: TextPickerViewModel,
   private val manipulatorProvider: ManipulatorFactory,
   private val eventSender: AnalyticsEvents,
) : PickerPresenter(pickerContainer, textStylePickerWidget) {


    init {
        textStylePickerWidget.start()
        bind()
    }

    private fun bind() {

        val makeOutline = textStylePickerWidget.outlineEnabled
        val changeAlignment = textStylePickerWidget.alignment
        val changeBending = textStylePickerWidget.bending
        val changeKerning = textStylePickerWidget.kerning
        val applySubject = textStylePickerWidget.confirmSubject
        val cancelSubject = textStylePickerWidget.dismissSubject

        // widget's; output
        makeOutline.subscribeUntil(stopSignal) { outline: Boolean ->
            applyUpdate { it.copy(hasBorder = outline) }
        }

        changeAlignment.subscribeUntil(stopSignal) { alignment: String ->
            applyUpdate {  it.copy(alignment = alignment) }
        }

        // The first value passes at once, then at most the latest value per 30 ms window; true
        // also emits a pending value when the stream completes.
        changeBending.throttleLatest(30, TimeUnit.MILLISECONDS, true)
            .subscribeUntil(stopSignal) { bending: Float ->
                applyUpdate { it.copy(bending = bending) }
            }

        changeKerning.throttleLatest(30, TimeUnit.MILLISECONDS, true)
            .subscribeUntil(stopSignal) { kerning: Float ->
                applyUpdate { it.copy(kerning = kerning) }
            }

        applySubject.subscribeSingleUntil(stopSignal) {
            textPickerWidget.scrapSubject.onNext(textPickerWidget.textScrapModel)
            // The text manipulator is created and the scrap logged only after runAfter's delay,
            // once scrapSubject has already received the model.
            runAfter(150) {
                manipulatorProvider
                    .createTextManipulator(textPickerWidget.textScrapModel)
                    .start()
                eventSender.addScrap(
                    Type = ScrapType.TEXT.typeName,
                    num_of_scraps = "1",
                    from = "text_picker_more",
                )
            }
        }

        cancelSubject.subscribeSingleUntil(stopSignal) {
            eventSender.recycledScrap("text_picker_more")
            textPickerWidget.completionSubject.onSuccess(Unit)
        }

        // collage update (model); input
        val externalTextModel = textPickerWidget.textScrapModel.textModelSubject.observe()

        // distinctUntilChanged on the pair means edits to alignment or border alone push nothing
        // back into the sliders.
        val externalBendingAndKerning =
            externalTextModel
                .map { it.bending to it.kerning }
                .distinctUntilChanged()

        // If the store's model already holds these values, the copy made by applyUpdate equals it
        // and no command is recorded, so echoing a change back does not add a duplicate command.
        externalBendingAndKerning
            .subscribeUntil(stopSignal) { (bending: Float, kerning: Float) ->
                changeBending.accept(bending)
                changeKerning.accept(kerning)
            }
    }

    /**
     * Returns false and touches neither store nor collage when the modifier yields an equal model;
     * otherwise stores the new model first, then passes a command built from the old and new
     * models to applyCommand and runs it on the collage.
     */
    private fun applyUpdate(modifier: (TextModel) -> TextModel): Boolean {
        val oldModel = textPickerWidget.textModelStore.currentScrap
        val newModel = modifier(oldModel)
        return if (oldModel == newModel) {
            false
        } else {
            textPickerWidget.textModelStore.currentScrap = newModel
            val command = ScrapUpdateTextModelCommand(
                textPickerWidget.textScrapModel.id,
                oldModel,
                newModel
            )
            applyCommand(command)
            command.doo(collage)
            true
        }
    }
}
