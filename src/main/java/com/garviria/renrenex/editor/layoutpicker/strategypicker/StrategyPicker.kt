/*
 * Runs a three-tab strategy picker over a collage editor widget and switches between the tab
 * tools. Starting registers the tool with the widget, publishes its state to the container,
 * creates and starts every tab tool, then listens for events that end it. Stopping undoes these
 * steps and completes the stop signal, which ends every subscription tied to it.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker

import collage.CollageScrap
import com.garviria.renrenex.editor.protocol.CommandTool
import com.garviria.renrenex.editor.protocol.EditorTool
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.util.rxutil.subscribeWhile
import domain.event.DomainEvent
import io.reactivex.Observable

class StrategyPicker(
    private val drasaLorWidget: DrasaLorWidget,
    private val pickerContainer: StateProvider,
    private val manipulatorProvider: PickerFactory,
    startingTab: Tab = Tab.Generator
) : EditorTool(),
        Scribable {

    private val pickerState = PickerState(startingTab)

    /**
     * Filled once in createPickers and keyed by tab, so tab switches and deactivation can find the
     * right tool.
     */
    private val pickers = mutableMapOf<Tab, CommandTool>()

    /**
     * Compared with each tabState value, so only an actual change deactivates one tool and
     * activates another.
     */
    private var currentTab = startingTab

    override fun scribe(writer: PropertyWriter) {}

    override fun onActivate() {}

    override fun onDeactivate() {
        pickers[currentTab]?.onDeactivate()
    }

    override fun start() {
        // Check to see we can start or not
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return

        drasaLorWidget.sendSignal(DomainEvent.Scrolled)
        pickerContainer.state.add(pickerState)
        createPickers(manipulatorProvider)
        pickerState.start()

        // Subscribes to Redo signals with a consumer that does nothing; the subscription lasts
        // until the stop signal completes.
        drasaLorWidget.signalSubject
                .filter { GeneratorTabFilter(it) }
                .subscribeWhile(stopSignal()) { NoOpConsumer(it) }

        // Any of these ends the picker
        Observable.merge<Any>(
                drasaLorWidget.signalSubject
                        .filter { PreviewTabFilter(it) }
                        .doOnNext {
                            // Dismiss or confirm signals close the collage menu with the preview
                            // reason before the merged stream stops the picker.
                            drasaLorWidget.eventSender.dismissCollageMenu("preview")
                        },
                drasaLorWidget.currentWidget.asObservable()
                        .filter { NonDefaultTabFilter(it) },
                pickerState.actionSubject
                        .doOnNext { drasaLorWidget.eventSender.dismissCollageMenu("checkmark") }
        ).subscribeWhile(stopSignal()) { stop() }
        // Deactivates the starting tab's tool once start has finished. The tab handler activates a
        // tool only when the tab value changes.
        onDeactivate()
    }

    override fun stop() {
        pickerState.stop()
        for ((_, picker) in pickers) {
            picker.stop()
        }
        pickerContainer.state.remove(pickerState)
        drasaLorWidget.removeManipulator(this)
        stopSignal().onComplete()
    }

    private fun createPickers(manipulatorProvider: PickerFactory) {
        // The generator and decorator tools are created first because the settings tool needs
        // their widgets.
        val generatorPicker = manipulatorProvider.createGeneratorPicker(pickerState)
        val decoratorPicker = manipulatorProvider.createDecoratorPicker(pickerState)
        val settingsPicker = manipulatorProvider.createSettingsPicker(
                pickerState,
                generatorPicker.generatorPickerWidget,
                decoratorPicker.decoratorPickerWidget
        )
        pickers[Tab.Generator] = generatorPicker
        pickers[Tab.Decorator] = decoratorPicker
        pickers[Tab.Settings] = settingsPicker

        pickers.forEach { it.value.start() }
        // For example, when the tab goes from Generator to Decorator, the Generator tool is
        // deactivated and the Decorator tool is activated. A repeated Generator value does
        // nothing.
        pickerState.tabState.observeWhile(stopSignal()) {
            if (it != currentTab) {
                pickers[currentTab]?.onDeactivate()
                pickers[it]?.onActivate()
                currentTab = it
            }
        }
    }

    /**
     * Passes any widget other than the empty presenter, so switching to another editor widget ends
     * the picker.
     */
    private object NonDefaultTabFilter : (CollageScrap) -> Boolean {
        override fun invoke(widget: CollageScrap): Boolean {
            return widget != EmptyPresenters.emptyPresenter
        }
    }

    private object PreviewTabFilter : (DomainEvent) -> Boolean {
        override fun invoke(signal: DomainEvent): Boolean {
            return signal is DomainEvent.Dismissed || signal is DomainEvent.Confirmed
        }
    }

    private object GeneratorTabFilter : (DomainEvent) -> Boolean {
        override fun invoke(signal: DomainEvent): Boolean {
            return signal is DomainEvent.Redo
        }
    }

    private object NoOpConsumer : (DomainEvent) -> Unit {
        override fun invoke(signal: DomainEvent) {}
    }

    companion object
}
