/*
 * Keeps the text color picker and the text scrap's color in step. A single shared stream of
 * selected options feeds three subscriptions. The first applies the option or opens a color
 * editor, the second remembers the last solid color in savedIndex, and the third re-highlights the
 * selected option whenever the selection or the option list changes. Every real change writes the
 * new TextModel to the model store and runs a ScrapUpdateTextModelCommand on the collage.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.commands.ScrapUpdateTextModelCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.renrenex.textpicker.widget.TextPickerPresenter
import com.garviria.util.ColorResolver
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.renrenex.analytics.AnalyticsEvents
import app.imagesize.ColorIds
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import option.EmptyOption
import option.Option
import option.PureColorOption
import option.TextureOption
import textpicker.options.MagicColorOption

/**
 * A presenter which drives [TextPickerPresenter] and applies the picked color options to the
 * text model of the text scrap.
 */
open class TextColorPickerPresenter(
    pickerContainer: StateProvider,
    private val textColorPickerWidget: TextPickerPresenter,
    private val collage: Collage,
    private val textPickerWidget: TextPickerViewModel,
    private val eventSender: AnalyticsEvents,
    private val openColorEditor: (Int) -> Maybe<Int>
) : PickerPresenter(
    pickerContainer,
    textColorPickerWidget
) {

    /**
     * Pending color editor result; while it is still live, applyColor ignores new requests, so
     * only one editor is open at a time.
     */
    private var colorSubscription: Disposable? = null

    /**
     * Holds the last option emitted by the picker.
     */
    private var selectedOption: Option? = null

    /**
     * Resolved on first use; read only when the magic option is picked and no color is saved.
     */
    private val defaultColor: Int by lazy(DefaultColorProvider)

    init {
        bindWidgets()
        textColorPickerWidget.start()
    }

    private fun bindWidgets() {
        if (textPickerWidget.textModelStore.currentScrap.color.textureUrl.isNullOrEmpty()) {
            // apply only not textured text
            textColorPickerWidget.savedIndex = textPickerWidget.textModelStore.currentScrap.color.color
        }

        // share() lets the three subscriptions below use one upstream subscription.
        val optionSubject = textColorPickerWidget.selectedOptionSubject.share()

        optionSubject.subscribeUntil(stopSignal, onNext = {
            when {
                it is MagicColorOption -> {
                    // savedIndex is null after a texture or empty pick, so the editor then opens
                    // on the default color.
                    val color = textColorPickerWidget.savedIndex ?: defaultColor
                    applyColor(color, "magic button")
                }
                // Picking the preset that is already selected opens the editor on its color, while
                // picking another option applies it directly.
                it is PureColorOption && isSelectedOption(it) -> {
                    applyColor(it.color, "preset color")
                }
                else -> {
                    applyOption(it)
                }
            }
            selectedOption = it
        })

        optionSubject.subscribeUntil(stopSignal, onNext = {
            if (it is PureColorOption) {
                textColorPickerWidget.savedIndex = it.color
            } else if (it is TextureOption || it is EmptyOption) {
                textColorPickerWidget.savedIndex = null
            }
        })

        // Re-runs whenever either the selection or the option list emits, so the highlight
        // survives a reload of the list.
        Observables.combineLatest(
            optionSubject,
            textColorPickerWidget.optionsSubject
        ).subscribeUntil(stopSignal, onNext = { (selectedOption, options) ->
            updateOptionsList(selectedOption.name, options)
        })
    }

    private fun updateOptionsList(name: String, allOptions: List<Option>) {
        val index = allOptions.indexOfFirst { name == it.name }
        // A result of 0 is not pushed; a name with no match gives -1, which is pushed.
        if (index != 0) {
            textColorPickerWidget.selectedIndexSubject.accept(index)
        }
    }

    private fun isSelectedOption(colorOption: Option): Boolean {
        return colorOption == textColorPickerWidget.selectedOption()
    }

    private fun applyColor(color: Int, from: String) {
        colorSubscription?.takeUnless { it.isDisposed }?.let { return }

        // The analytics event is sent only when the editor actually opens.
        eventSender.tapTextEditColor("foreground color", from)

        colorSubscription = openColorEditor(color)
            .subscribe { color ->
                applyOption(PureColorOption.fromColor(color))

                // -1 clears the preset highlight, because the edited color may match no preset.
                textColorPickerWidget.selectedIndexSubject.accept(-1)
                textColorPickerWidget.savedIndex = color
                textColorPickerWidget.colorIndexSubject.accept(color)
            }
    }

    open fun applyOption(option: Option) {
        val oldModel = textPickerWidget.textModelStore.currentScrap
        val newModel = applyOptionToScrap(oldModel, option)
        // Picking an option that is equal to the current model creates no command.
        if (oldModel == newModel) {
            return
        }
        textPickerWidget.textModelStore.currentScrap = newModel

        ScrapUpdateTextModelCommand(
            textPickerWidget.textScrapModel.id,
            oldModel,
            newModel
        ).also {
            applyCommand(it)
            it.doo(collage)
        }
    }

    override fun stop() {
        super.stop()
        // Disposing here keeps an editor result that arrives late from changing the scrap after
        // stop.
        colorSubscription?.dispose()
    }

    private object DefaultColorProvider : () -> Int {
        override fun invoke(): Int {
            return ColorResolver.colorOf(ColorIds.DEFAULT_COLOR)
        }

    }

    protected fun applyOptionToScrap(textModel: TextModel, option: Option): TextModel {

        // A pure color also replaces the border with its contrast color, while a texture keeps the
        // existing border; every other option type throws IllegalArgumentException.
        return when (option) {
            is PureColorOption -> {
                textModel.copy(
                    color = TexturableColor.SolidColor(option.color),
                    borderColor = option.contrastColor
                )
            }
            is TextureOption -> {
                textModel.copy(color = TexturableColor.TextureColor(option.url))
            }
            else -> {
                throw IllegalArgumentException("Illegal type: " + option::class.java.toString())
            }
        }
    }
}
