/*
 * Edits a scrap's border through a color presenter while showing it in a picker container. At
 * construction it starts the presenter and subscribes to three streams: dismiss or redo signals
 * and the presenter's close signal each call stop(), and each change in the presenter's border
 * state is applied at once. Every applied change saves defaults to the collage settings, runs a
 * combo command on the target scrap or on all visible borderable scraps, and appends that command
 * to pendingCommand. stop() passes any collected commands to applyCommand, removes the picker,
 * logs the final state to analytics and completes stopSignal, which ends the subscriptions.
 */
package com.garviria.renrenex.editor.pickers

import collage.ScrapHolder
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.commands.ScrapUpdateBorderModelCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.CommandTool
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.BorderState
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.rxutil.autoDispose
import com.garviria.util.rxutil.pairwise
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.renrenex.model.collage.scrap.BorderModel
import option.OptionProvider
import ui.color.ArgbColor

/**
 * Responsible for the border picker tool and its child view model.
 *
 * @property drasaLorWidget used to access the collage
 * @property pickerContainer holds the picker widget while this tool is active
 * @property borderableScrap the Scrap that will be affected by this tool
 */
class BorderPicker(
    private val drasaLorWidget: DrasaLorWidget,
    private val collageModelSettings: CollageModelSettings,
    private val pickerContainer: StateProvider,
    private val borderableScrap: BaseScrapModel,
    private val colorSource: OptionProvider,
    private val eventSender: AnalyticsEvents,
) : CommandTool() {

    /**
     * Built from the scrap's current area, but the apply-all flag comes from the settings, so the
     * last choice carries over between sessions.
     */
    private val borderState by lazy {
        createBorderStateFromScrap()
    }

    private val pickerState by lazy {
        BorderColorPresenter(borderState, colorSource, drasaLorWidget.tabletLayout)
    }

    /**
     * Gathers every combo command already executed in this session so stop() can hand them on as
     * one unit. It stays empty when nothing changed.
     */
    private val pendingCommand = ComboCommand()

    /**
     * Starting the presenter forces both lazy values, so a scrap that is not ScrapHolder fails
     * here, at construction.
     */
    init {
        pickerState.start()

        drasaLorWidget.signalSubject
            .filter(BorderEventFilter)
            .autoDispose(stopSignal) {
                stop()
            }

        pickerState.closeSignal
            .subscribeUntil(stopSignal) {
                stop()
            }

        // Consecutive states are paired, and equal pairs are dropped, so re-emitting an unchanged
        // state applies nothing. The newer state of each remaining pair is applied.
        pickerState.borderStateRelay.observe().pairwise().filter(BorderChangeDetector)
            .map(SecondOfPair)
            .autoDispose(stopSignal) { borderState ->
                applyBorderToScraps(borderableScrap, borderState, borderState.hasApplyAll)
            }
    }

    private fun applyBorderToScraps(
        targetScrap: BaseScrapModel,
        borderState: BorderState,
        hasApplyAll: Boolean
    ) {
        // Only borderable scraps can take a border
        if (targetScrap !is ScrapHolder) {
            return
        }

        // Saves the chosen border as the collage defaults before any command is built.
        collageModelSettings.defaultBorderType = borderState.type.jsonValue
        collageModelSettings.hasApplyAll = hasApplyAll

        collageModelSettings.defaultBorderColor = borderState.borderColor

        collageModelSettings.defaultBorderTextureUrl = borderState.textureUrl ?: ""
        collageModelSettings.isDefaultHasShadow = borderState.hasShadow

        // With apply-all, the targets are every visible ScrapHolder in the collage. Otherwise the
        // only target is the scrap this tool was opened for.
        val commandTargets = if (hasApplyAll) {
            drasaLorWidget.collage
                .scraps
                .filter { it is ScrapHolder && it.isVisible }
        } else {
            listOf(targetScrap)
        }

        // Apply update border to all scraps or single scrap
        val command = ComboCommand().apply {
            // Each target gets its own command, with its current area as the before model and a
            // fresh BorderModel from the state as the after model, all grouped under one combo.
            commandTargets.forEach { scrap ->
                (scrap as ScrapHolder).also { holder ->
                    holder.area.let { before ->
                        BorderModel(
                            borderState.borderColor,
                            borderState.hasShadow,
                            borderState.textureUrl,
                            borderState.type
                        ).let { after ->
                            add(ScrapUpdateBorderModelCommand(scrap.id, before, after))
                        }
                    }
                }
            }
        }

        // The command runs on the collage right away, so the change shows while the picker is
        // open, and is then kept for stop().
        command.doo(drasaLorWidget.collage)
        pendingCommand.add(command)
    }

    private fun createBorderStateFromScrap(): BorderState {
        return (borderableScrap as ScrapHolder).let { holder ->
            BorderState(holder.area.type, holder.area.color, holder.area.isShadowEnabled, collageModelSettings.hasApplyAll, holder.area.textureUrl)
        }
    }

    /** Shows the picker, as the scrap menus' border action asks. */
    override fun start() = onDeactivate()

    override fun onActivate() {
        drasaLorWidget.removeManipulator(this)
        pickerContainer.state.remove(pickerState)
    }

    override fun onDeactivate() {
        // If the widget already holds this tool, the method returns early, so the picker is not
        // added to the container a second time.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) {
            return
        }

        pickerContainer.state.add(pickerState)
    }

    override fun stop() {
        // Only sessions that applied at least one change reach applyCommand.
        if (pendingCommand.size > 0) {
            applyCommand(pendingCommand)
        }

        pickerState.stop()
        pickerContainer.state.remove(pickerState)
        drasaLorWidget.removeManipulator(this)

        // If the relay has no value, a default BorderState is reported.
        val state = pickerState.borderStateRelay.value ?: BorderState()
        // The color is sent as hex only when no texture is set. With a texture, the color field is
        // an empty string.
        val hexColorString = ArgbColor.of(state.borderColor).let {
            if (state.textureUrl.isNullOrEmpty()) {
                it.toHexString()
            } else {
                null
            }
        } ?: ""

        eventSender.applyBorderEditor(
            color = hexColorString,
            pattern = state.textureUrl ?: "",
            shadow = state.hasShadow.toString(),
            apply_to_all = state.hasApplyAll.toString()
        )
        // Completing stopSignal ends the subscriptions made in init.
        stopSignal.onComplete()
    }
}
