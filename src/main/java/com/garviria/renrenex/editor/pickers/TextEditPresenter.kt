/*
 * Feeds each text emitted by the text input into the text scrap. The new text goes into the model
 * store first, and then a ScrapUpdateTextCommand holding the old and new text is applied and run
 * on the collage.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.commands.ScrapUpdateTextCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.textpicker.widget.DefaultTextInput
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.util.rxutil.subscribeUntil

/**
 * A presenter which drives [DefaultTextInput] and applies its text changes to the text scrap.
 */
open class TextEditPresenter(

    pickerContainer: StateProvider,
    val textEditWidget: DefaultTextInput,
    private val drasaLorWidget: DrasaLorWidget,
    private val textPickerWidget: TextPickerViewModel

) : PickerPresenter(pickerContainer, textEditWidget) {

    /**
     * The widget is started before its text stream is subscribed.
     */
    init {
        textEditWidget.start()
        bindTextChanges()
    }
    
    fun bindTextChanges() {
        textEditWidget.textSubject.subscribeUntil(stopSignal, onNext = { text ->
            updateText(text)
        })
    }

    open fun updateText(text: String) {
        val textScrapId = textPickerWidget.textScrapModel.id
        // The command stores only the text change, not the whole model.
        val oldText = textPickerWidget.textModelStore.currentScrap.text
        val oldModel = textPickerWidget.textModelStore.currentScrap
        val newModel = oldModel.copy(text = text)
        textPickerWidget.textModelStore.currentScrap = newModel

        val command = ScrapUpdateTextCommand(
            textScrapId,
            oldText,
            text
        )
        // Applied first and then run on the collage, the same order used by the other picker
        // presenters.
        applyCommand(command)
        command.doo(drasaLorWidget.collage)
    }
}
