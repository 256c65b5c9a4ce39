/*
 * Connects the layout picker widget to the collage's grid by turning picker choices into grid,
 * border and corner commands and mirroring collage grid changes back into the picker. Picker
 * selections go through buildModel, which adjusts a copy of the option's grid, and then
 * commitGridModel, which merges a grid change command into the shared commands. Border and
 * roundness slider changes become their own commands, which run on the collage immediately and are
 * then merged. Each subscription lasts until stopSignal. start must bind the subscriptions before
 * the widget starts, and stop reports the final grid change before the widget stops.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.renrenex.editor.commands.CollageUpdateGridBorderCommand
import com.garviria.renrenex.editor.commands.CollageUpdateGridCornerCommand
import com.garviria.renrenex.editor.gesture.SlotFocusHelper
import com.garviria.renrenex.editor.pickers.PickerPresenter
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeUntil
import app.session.EditorSession
import editor.sync.syncEditorSource

/**
 * Owns grid model and widget states,
 * including the main grid selection, border size and corner roundness pickers.
 */
class TorviVex(
    pickerContainer: StateProvider,
    val torviVexWidget: LayoutPickerModel,
    private val drasaLorWidget: DrasaLorWidget
) : PickerPresenter(
    pickerContainer,
    torviVexWidget
) {

    companion object {
        private val TAG = checkTag("TorviVex")
    }

    // Whether the default border should be applied when switching to the given option
    private fun shouldApplyOption(pickerOption: TorviVexOption): Boolean {
        val currentCollage = drasaLorWidget.collage
        val currentGrid = currentCollage.grid

        // Applies only to template collages whose border is still exactly zero; any set border
        // means the user's value is kept.
        if (!currentCollage.isTemplate || currentGrid.borderX != 0.0F) {
            return false
        }
        val selection = torviVexWidget.currentSelection() ?: return false
        val matchesCurrentGrid = selection.option.matchesGridModel(currentGrid)
        // Example: on a bordered-zero template, picking a Grid option returns true if the current
        // selection already matches the grid, or if the grid is empty; picking Freestyle on a
        // matching grid returns false.
        return (matchesCurrentGrid && (pickerOption.optionType != TorviVexOption.OptionType.Freestyle))
                || (currentGrid.isEmpty() && (pickerOption.optionType == TorviVexOption.OptionType.Grid))
    }

    /**
     * Compares the widget's last grid with the selected option's grid and sends one analytics
     * event only if the name, border or roundness differs, with each flag sent as a string.
     */
    private fun reportGridChange() {
        val previousGridModel = torviVexWidget.grid
        val target = torviVexWidget.currentSelection() ?: return
        val currentGridModel = target.option.gridModel ?: return
        val index = target.index

        val slotIndex = index?.toString() ?: ""
        val gridChanged = previousGridModel.gridName != currentGridModel.gridName
        val borderChanged = previousGridModel.borderX != currentGridModel.borderX
        val cornerChanged = previousGridModel.roundedness != currentGridModel.roundedness
        if (!gridChanged && !borderChanged && !cornerChanged) {
            return
        }

        drasaLorWidget.eventSender.changeFrameGrid(
            currentGridModel.gridName,
            slotIndex,
            gridChanged.toString(),
            borderChanged.toString(),
            currentGridModel.borderX.toString(),
            cornerChanged.toString(),
            currentGridModel.roundedness.toString(),
            torviVexWidget.layoutTabIndex.toString(),
            currentGridModel.slotCount.toString()
        )
    }

    private fun logOptionSelection(selection: LayoutPickerModel.OptionSelection) {
        val gridModel = selection.option.gridModel ?: return
        // Only selections that carry an index are logged; a selection with no index sends nothing.
        selection.index?.let { gridIndex ->
            val layoutTabIndex = torviVexWidget.layoutTabIndex
            drasaLorWidget.eventSender.pickedGrid(
                gridModel.gridName,
                gridIndex.toString(),
                layoutTabIndex.toString(),
                gridModel.slotCount.toString()
            )
        }
    }

    private fun isSizeAdjustable(gridModel: CollageGridModel) = !gridModel.isEmpty()

    private fun isRoundnessAdjustable(gridModel: CollageGridModel): Boolean {
        // Corner roundness is locked for grids that have any slot flag, because buildModel forces
        // roundness to zero for such grids.
        return !gridModel.isEmpty() && !gridModel.hasAnySlotFlag()
    }

    private fun bindWidgets() {
        // Bind the grid picker
        torviVexWidget.selections
            .filter {
                // Drops Freestyle picks while the collage grid has no slots, and options without a
                // grid model, so buildModel and commitGridModel only see real grids.
                !((it.option.optionType == TorviVexOption.OptionType.Freestyle) && drasaLorWidget.collage.grid.slotCount == 0) &&
                        (it.option.gridModel != null)
            }.subscribeUntil(stopSignal) {
                (this.buildModel(it.option))?.let { model ->
                    commitGridModel(model)
                }
            }

        // Log the selected option
        torviVexWidget.selections.subscribeUntil(stopSignal) { logOptionSelection(it) }

        // Bind the border size picker
        torviVexWidget.borderSize.observe().skip(1)
            .subscribeUntil(stopSignal) {
                // The first emission is skipped, so only later picker changes become border
                // commands.
                applyBorder(it)
            }

        // Bind the corner roundness picker
        torviVexWidget.roundness.observe().skip(1)
            .subscribeUntil(stopSignal) {
                applyCornerRoundness(it)
            }

        // Keep the widget state in sync with the collage grid
        drasaLorWidget.collage.observeGrid.subscribeUntil(stopSignal) { updateWidgetState(it) }
    }

    private fun observeGridModelChanges() {
        drasaLorWidget.collage.observeGrid.subscribeUntil(stopSignal) { gridModel ->
            val currentOption = torviVexWidget.currentSelection()?.option ?: return@subscribeUntil
            // Uses equality with the selected option's model, so a grid that the picker itself
            // just committed is not republished.
            if (currentOption.gridModel == gridModel) {
                return@subscribeUntil
            } else {
                // Passes a copy so that the option does not share the collage's live grid
                // instance.
                val pickerOption = TorviVexOption.forGridModel(gridModel.copy())
                // The built model is discarded; only the picker state is updated
                buildModel(pickerOption)
                val index = torviVexWidget.indexOfOption(pickerOption)
                torviVexWidget.publishSelection(LayoutPickerModel.OptionSelection(pickerOption, index))
            }
        }
    }

    /**
     * Captures the collage's current border as the old value, runs the command on the collage
     * right away, and merges it into commands so it can be undone later.
     */
    private fun applyBorder(border: Float) {
        val commandModel: CollageGridModel = drasaLorWidget.collage.grid
        val command = CollageUpdateGridBorderCommand(
            commandModel.borderX,
            border
        )
        command.doo(drasaLorWidget.collage)
        commands.update { it.merge(command) }
    }

    private fun applyCornerRoundness(roundness: Float) {
        val commandModel: CollageGridModel = drasaLorWidget.collage.grid
        val command = CollageUpdateGridCornerCommand(
            commandModel.roundedness,
            roundness
        )
        command.doo(drasaLorWidget.collage)
        commands.update { it.merge(command) }
    }

    private fun updateWidgetState(gridModel: CollageGridModel) {
        // Values are pushed before the adjustability flags, so an observer of the flags sees the
        // matching slider values.
        torviVexWidget.roundness.set(gridModel.roundedness)
        torviVexWidget.borderSize.set(gridModel.borderX)

        val adjustRoundness: Boolean = isRoundnessAdjustable(gridModel)
        val adjustSize: Boolean = isSizeAdjustable(gridModel)

        torviVexWidget.roundnessAdjustable.set(adjustRoundness)
        torviVexWidget.sizeAdjustable.set(adjustSize)

        logDebug(TAG, "update widget state: roundness-($adjustRoundness, ${gridModel.roundedness}), size-($adjustSize, ${gridModel.borderX})")
    }

    // Builds the grid model to commit for the given option, or null if the option has none
    private fun buildModel(pickerOption: TorviVexOption): CollageGridModel? {
        val gridModelCopy = pickerOption.gridModel ?: return null

        // The name cachedRadius stands for whether the collage's current grid has slot flags, not
        // for a stored value.
        val shouldApplyOption = shouldApplyOption(pickerOption)
        val cachedRadius = drasaLorWidget.collage.grid.hasAnySlotFlag()
        val gridHasSlotFlags = gridModelCopy.hasAnySlotFlag()

        // If no default border applies and neither grid has slot flags, the option's own model is
        // returned unchanged and uncopied.
        if (!shouldApplyOption && !cachedRadius && !gridHasSlotFlags) {
            return gridModelCopy
        }

        // Work on a copy so the option's model stays untouched
        val modelToCommit = gridModelCopy.copy()

        if (shouldApplyOption) {
            modelToCommit.setBorderSizes(0.025F, 0.025F)
        }

        // Moving from a flagged grid to an unflagged one restores the slider's roundness if the
        // slider has a value. A target grid with flags always gets roundness 0.
        if (cachedRadius && !gridHasSlotFlags) {
            torviVexWidget.roundness.value
                ?.let { modelToCommit.roundedness = it }
        }
        else if (gridHasSlotFlags) {
            modelToCommit.roundedness = 0.0F
        }

        // Example: a zero-border template picking a plain Grid gets a copy with borders
        // 0.025/0.025, and the slider is moved to 0.025 to match.
        if (shouldApplyOption) {
            torviVexWidget.borderSize.accept(0.025F)
        }

        return modelToCommit
    }

    // Merges a grid change command for the given model unless the collage already uses it
    private fun commitGridModel(gridModel: CollageGridModel) {
        val currentModel = drasaLorWidget.collage.grid
        // Skipping an identical model avoids an empty undo step and the session reset.
        if (currentModel == gridModel) return

        val previousModel = torviVexWidget.grid.copy()
        val command = LayoutCommands.createGridChangeCommand(
            drasaLorWidget = drasaLorWidget,
            prevGridModel = previousModel,
            gridModel = gridModel
        )

        // Slot focus is reset before the command is merged and the session reset.
        selectMatchingOption()

        commands.update { it.merge(command) }
        EditorSession.getInstance().reset()
    }

    private fun selectMatchingOption() {
        val gridSlotsWidget = drasaLorWidget.collageProvider.gridWidget.valueOrNull ?: return

        val controllers = gridSlotsWidget.slotWidgets.value ?: return

        // All slots are unfocused first, so if any slot has a custom SVG shape the method leaves
        // every slot unfocused.
        SlotFocusHelper.unfocusSlots(controllers)

        val hasCustomShape = controllers.any { controller ->
            controller.slotRelay.value?.hasSvgPathValue() ?: false
        }

        if (hasCustomShape) {
            return
        }

        // The first scrap widget that has a scrap index chooses which slot controller to refocus.
        val selectedIndex = drasaLorWidget.collageProvider.scrapWidgets
            .firstOrNull { it.hasScrapIndex() }
            ?.scrapIndexSubject?.value

        val selectedController = Opt(selectedIndex).map {
            controllers[it]
        }.getOrNull()?.takeIf {
            (it.slotRelay.value?.hasSvgPathValue() == false)
        }

        if (selectedController != null) {
            SlotFocusHelper.focusSlotIfAllowed(gridSlotsWidget, selectedController)
        }
    }

    override fun start() {
        bindWidgets()
        observeGridModelChanges()
        // The widget starts last, so its initial emissions reach subscriptions that are already
        // bound.
        torviVexWidget.start()
    }

    override fun onDeactivate() {
        super.onDeactivate()
        drasaLorWidget.syncEditorSource()
    }

    override fun stop() {
        // Runs before the widget stops, while its selection and grid still hold this session's
        // values.
        reportGridChange()
        torviVexWidget.stop()
        super.stop()
    }
}
