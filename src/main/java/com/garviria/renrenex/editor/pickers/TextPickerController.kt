package com.garviria.renrenex.editor.pickers

import app.colorpicker.ColorOptionSources
import app.text.TextScrapFactory
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.protocol.CommandTool
import com.garviria.renrenex.editor.protocol.EditorTool
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.TextScrapHolder
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel.Tab
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.subscribeUntil

/**
 * The text editor of one text scrap: it puts the text picker on the editor's state (the screen
 * turns to the text editor) and takes it off when the picker completes or its done publishes the
 * text scrap. A new text is added to the collage when the picker opens, so the style pickers edit it
 * live, and it is taken out again when the picker closes with no text.
 */
class TextPickerController private constructor(
    private val drasaLorWidget: DrasaLorWidget,
    private val textScrapModel: TextScrapModel,
    private val isNewText: Boolean,
    hasAdjustWidth: Boolean,
    val startActions: List<TextPickerMode>,
    startingTab: Tab,
    val colorOptionSources: ColorOptionSources,
    private val settings: CollageModelSettings,
) : EditorTool() {

    val textPickerWidget = TextPickerViewModel(
        textScrapModel,
        hasAdjustWidth,
        TextScrapHolder(textScrapModel),
        startingTab
    )

    /** The picker of each tab; the current tab's widget stands on the text picker's state. */
    private val pickers = HashMap<Tab, CommandTool>()
    private var currentTab: Tab? = null

    /** Whether the picker panel takes input; a resize of the text scrap turns it back on. */
    val widgetEnabled = ValueSubject(true)

    fun setWidgetEnabled(enabled: Boolean) {
        widgetEnabled.setValue(enabled)
    }

    override fun start() {
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        if (isNewText && drasaLorWidget.collage.getScrap(textScrapModel.id) == null) {
            CollageAddScrapCommand(textScrapModel).also {
                it.doo(drasaLorWidget.collage)
                applyCommand(it)
            }
        }

        drasaLorWidget.state.add(textPickerWidget)
        textPickerWidget.start()
        createPickers()

        textPickerWidget.completionSubject.subscribeUntil(stopSignal) { stop() }
        textPickerWidget.scrapSubject.subscribeUntil(stopSignal) { stop() }
    }

    /**
     * One picker per tab, as the toolbar's tabs show them: the text input, fonts, text colour,
     * background colour and the style options. A tab change puts the new tab's widget on the
     * picker's state and takes the previous one off.
     */
    private fun createPickers() {
        val factory = drasaLorWidget.manipulatorProvider
        val textInput = factory.createTextAdjustPicker(textPickerWidget, textPickerWidget, textPickerWidget.adjustWidthEnabled.value)
        textPickerWidget.textInput = textInput.textEditWidget
        pickers[Tab.KEYBOARD] = textInput
        pickers[Tab.FONT] = factory.createFontTagPicker(textPickerWidget, textPickerWidget, settings.font, settings.getFontTagId())
        pickers[Tab.TEXT_COLOR] = factory.createTextColorPicker(textPickerWidget, textPickerWidget)
        pickers[Tab.BACKGROUND] = factory.createTextBackgroundPicker(textPickerWidget, textPickerWidget)
        pickers[Tab.MORE] = factory.createTextEffectPicker(textPickerWidget, textPickerWidget)
        pickers.values.forEach { it.start() }
        textPickerWidget.tabState.asObservable().subscribeUntil(stopSignal) { tab ->
            if (tab != currentTab) {
                currentTab?.let { pickers[it]?.onActivate() }
                pickers[tab]?.onDeactivate()
                currentTab = tab
            }
        }
    }

    override fun onActivate() {
        drasaLorWidget.state.remove(textPickerWidget)
    }

    override fun onDeactivate() {
        drasaLorWidget.state.add(textPickerWidget)
    }

    override fun stop() {
        // A new text closed while still empty leaves nothing behind.
        if (isNewText && textScrapModel.textModel.text.isBlank() &&
            drasaLorWidget.collage.getScrap(textScrapModel.id) != null
        ) {
            CollageRemoveScrapCommand(textScrapModel).also {
                it.doo(drasaLorWidget.collage)
                applyCommand(it)
            }
        }
        settings.textPickerTab = textPickerWidget.tabState.value.name

        pickers.values.forEach { it.stop() }
        textPickerWidget.stop()
        drasaLorWidget.state.remove(textPickerWidget)
        drasaLorWidget.removeManipulator(this)
        super.stop()
    }

    companion object {
        /**
         * A new text scrap holding [defaultText], at the touch point or else at the collage center.
         */
        fun createWithDefaultText(
            drasaLorWidget: DrasaLorWidget,
            defaultText: String,
            touchPosition: CBPointF?,
            startActions: List<TextPickerMode>,
            startingTab: Tab,
            textScrapFactory: TextScrapFactory,
            colorOptionSources: ColorOptionSources,
            settings: CollageModelSettings,
        ): EditorTool {
            val collage = drasaLorWidget.collage
            val point = touchPosition ?: CBPointF(collage.width / 2f, collage.height / 2f)
            val scrap = textScrapFactory.createScrap(point.x.toInt(), point.y.toInt())
            scrap.setText(defaultText)
            return TextPickerController(
                drasaLorWidget, scrap, true, false, startActions, startingTab, colorOptionSources, settings
            )
        }

        /** The editor of a text scrap that is already on the collage. */
        fun create(
            drasaLorWidget: DrasaLorWidget,
            hasAdjustWidth: Boolean,
            textScrapModel: TextScrapModel,
            startActions: List<TextPickerMode>,
            startingTab: Tab,
            textScrapFactory: TextScrapFactory,
            colorOptionSources: ColorOptionSources,
            settings: CollageModelSettings,
        ): EditorTool = TextPickerController(
            drasaLorWidget, textScrapModel, false, hasAdjustWidth, startActions, startingTab, colorOptionSources, settings
        )
    }
}
