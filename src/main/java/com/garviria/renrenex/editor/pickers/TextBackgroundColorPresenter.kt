/*
 * Drives the text-background color picker. The constructor wires subscriptions to the widget's
 * selection stream and starts the widget. Each selected option is applied to the current text
 * scrap as a ScrapUpdateTextBGColorCommand. The magic option, or tapping the already-selected
 * preset color, instead opens the color editor and applies the color it returns. A second
 * subscription keeps savedIndex holding the last solid color. A third combines the selection with
 * the option list to push the highlighted index back to the widget. Subscriptions end on
 * stopSignal, and stop also disposes any pending editor request.
 */
package com.garviria.renrenex.editor.pickers

import app.imagesize.ColorIds
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.commands.ScrapUpdateTextBGColorCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.textpicker.widget.TextPickerPresenter
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.util.ColorResolver
import com.garviria.util.rxutil.subscribeAndAddTo
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import option.EmptyOption
import option.Option
import option.PureColorOption
import option.TextureOption
import textpicker.options.MagicColorOption

open class TextBackgroundColorPresenter(
    pickerContainer: StateProvider,
    private val textBackgroundColorPickerWidget: TextPickerPresenter,
    private val collage: Collage,
    private val textPickerWidget: TextPickerViewModel,
    private val eventSender: AnalyticsEvents,
    private val openColorEditor: (Int) -> Maybe<Int>
) : PickerPresenter(pickerContainer, textBackgroundColorPickerWidget) {

    /**
     * Lazy, so the color is resolved only when the magic option is picked with no saved color.
     */
    private val defaultColor: Int by lazy {
        ColorResolver.colorOf(ColorIds.defaultPickerColor)
    }

    private var subscription: Disposable? = null

    private var selectedOption: Option? = null

    init {
        bindSubscriptions()
        textBackgroundColorPickerWidget.start()
    }

    private fun bindSubscriptions() {
        // Initialize saved index to the color background
        val textureUrl = textPickerWidget.textModelStore.currentScrap.backgroundColor.textureUrl
        val selectedColor = textPickerWidget.textModelStore.currentScrap.backgroundColor.color

        // savedIndex holds a color value here, not a position. It is seeded only for a solid,
        // non-zero background; textured or zero-color backgrounds leave it unchanged.
        if (textureUrl.isNullOrEmpty() && selectedColor != 0) {
            textBackgroundColorPickerWidget.savedIndex = selectedColor
        }

        // share lets the three subscribers below reuse one upstream subscription.
        val optionSelectionChanges = textBackgroundColorPickerWidget.selectedOptionSubject.share()

        optionSelectionChanges.subscribeAndAddTo(stopSignal) { option ->
            when {
                option is MagicColorOption -> {
                    val colorToUse = textBackgroundColorPickerWidget.savedIndex ?: defaultColor
                    pickColor(colorToUse, "magic button")
                }
                // A pure color equal to the widget's currently selected option opens the editor
                // seeded with that color instead of reapplying it.
                option is PureColorOption && isSelectedOption(option) -> {
                    pickColor(option.color, "preset color")
                }
                else -> {
                    applyOption(option)
                }
            }
            selectedOption = option
        }

        // savedIndex remembers the last solid color so the magic option reopens the editor on it.
        // Texture and empty options clear it, and other kinds leave it as is.
        optionSelectionChanges.subscribeAndAddTo(stopSignal) { option ->
            when (option) {
                is PureColorOption ->
                    textBackgroundColorPickerWidget.savedIndex = option.color
                is TextureOption, is EmptyOption ->
                    textBackgroundColorPickerWidget.savedIndex = null
            }
        }

        // combineLatest emits only once both streams have emitted, then again on each change of
        // either.
        val selectedOptionAndFullList = Observables.combineLatest(
            optionSelectionChanges,
            textBackgroundColorPickerWidget.optionsSubject
        )

        selectedOptionAndFullList.subscribeAndAddTo(stopSignal) { optionAndList ->
            val selectedOption = optionAndList.first
            val customOptions = optionAndList.second
            selectOptionByName(selectedOption.name, customOptions)
        }
    }

    private fun selectOptionByName(targetName: String, allOptions: List<Option>) {
        val index = allOptions.indexOfFirst { targetName == it.name }
        // Index 0 is never pushed, while a name not found gives -1, which is pushed. For example,
        // a name found at position 3 sends 3, and one at position 0 sends nothing.
        if (index != 0) {
            textBackgroundColorPickerWidget.selectedIndexSubject.accept(index)
        }
    }

    private fun isSelectedOption(colorOption: Option) = colorOption == textBackgroundColorPickerWidget.selectedOption()

    private fun pickColor(color: Int, from: String) {
        // prevent dupplicate subscription
        if (subscription?.isDisposed == false) return

        eventSender.tapTextEditColor("background color", from)
        // When the editor returns a color, it is applied as a PureColorOption and the preset
        // highlight is cleared with -1. The color is then stored in savedIndex and pushed on
        // colorIndexSubject. An empty result changes nothing.
        subscription = openColorEditor(color)
            .subscribe { selectedColor ->
                val newOption = PureColorOption.fromColor(selectedColor)
                applyOption(newOption)
                textBackgroundColorPickerWidget.selectedIndexSubject.accept(-1)
                textBackgroundColorPickerWidget.savedIndex = selectedColor
                textBackgroundColorPickerWidget.colorIndexSubject.accept(selectedColor)
            }
    }

    /**
     * EmptyOption becomes solid color 0, and any kind other than pure color, texture or empty
     * throws.
     */
    protected fun Option.toScrapColor(): TexturableColor {
        return when (this) {
            is PureColorOption -> TexturableColor.SolidColor(color = color)
            is TextureOption -> TexturableColor.TextureColor(textureUrl = url)
            is EmptyOption -> TexturableColor.SolidColor(color = 0)
            else -> throw IllegalArgumentException("Illegal type: ${javaClass}")
        }
    }

    open fun applyOption(option: Option) {
        val textModel = textPickerWidget.textModelStore.currentScrap
        val newTextModel = textModel.withOption(option)

        // Reselecting an option that leaves the model unchanged records no command.
        if (textModel == newTextModel) return

        // The old color is read before the store is overwritten, so the command carries both the
        // previous and the new color.
        val oldColor = textPickerWidget.textModelStore.currentScrap.backgroundColor
        textPickerWidget.textModelStore.currentScrap = newTextModel
        ScrapUpdateTextBGColorCommand(textPickerWidget.textScrapModel.id,
            oldColor, option.toScrapColor()).apply {
            applyCommand(this)
            doo(collage)
        }
    }

    override fun stop() {
        super.stop()
        // Disposing the pending editor request keeps its result from being applied after stop.
        subscription?.dispose()
    }

    /**
     * Mirrors toScrapColor but builds a copy of the text model. The two mappings must agree, since
     * applyOption compares models with this one and records the command with the other.
     */
    protected fun TextModel.withOption(option: Option): TextModel {
        return when (option) {
            is PureColorOption -> copy(backgroundColor = TexturableColor.SolidColor(color = option.color))
            is TextureOption -> copy(backgroundColor = TexturableColor.TextureColor(textureUrl = option.url))
            is EmptyOption -> copy(backgroundColor = TexturableColor.SolidColor(color = 0))
            else -> throw IllegalArgumentException("Illegal type: ${option.javaClass}")
        }
    }
}
