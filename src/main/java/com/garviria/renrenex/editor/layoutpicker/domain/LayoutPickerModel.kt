/*
 * Holds the layout picker's state: the starting grid, its border size and roundness, the options
 * on show, the sheet's drag state and the current selection, each exposed as an observable. The
 * shown options start as the suggested list, and start() pushes the full list into them on the
 * first Expanded drag state, with stop() completing the stop signal. Selecting an option by index
 * rebuilds it from a copy of its grid carrying the current roundness and border size, emits it on
 * selections and then stores it as the current selection. The index lookups match that selection
 * against either list by grid model.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import app.util.addOrInsert
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.widget.view.dragbar.DragState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

class LayoutPickerModel(
    val photoCount: Int,
    suggestedGrids: List<CollageGridModel>,
    fullGrids: List<CollageGridModel>,
    collageSizeObservable: Observable<CBSize>,
    initialGrid: CollageGridModel,
) : EditorMessage {

    val grid = initialGrid
    val borderSize = ValueSubject(initialGrid.borderX)
    val roundness = ValueSubject(initialGrid.roundedness)

    /** Whether the border size and the corner roundness can be adjusted for the current grid. */
    val sizeAdjustable = ValueSubject(true)
    val roundnessAdjustable = ValueSubject(true)

    val isBusy = ValueSubject(false)
    val isBusyFlag = ValueSubject(false)

    val canvasSizes: Observable<CanvasSize> =
        collageSizeObservable.map { TorviVexOption.aspectSizeOf(it) }

    /**
     * Built from a copy of the initial grid. It is the option that ensureCurrentIncluded inserts
     * and the one in initialSelection, whose index is null.
     */
    private val initialOption =
        TorviVexOption.forGridModel(
            initialGrid.copy()
        )
    private val initialSelection = OptionSelection(initialOption, null)

    // Full option list: filtered for large photo counts, with the current grid inserted when missing.
    val fullOptions =
        fullGrids.map { TorviVexOption.forGridModel(it) }
            .filterByComplexityIn(photoCount)
            .ensureCurrentIncluded()

    /**
     * Example: 5 suggestions without the initial grid and photoCount 8 give the initial option at
     * index 1, 6 entries, then the more button as a seventh.
     */
    private val suggestedOptions =
        suggestedGrids.map { TorviVexOption.forGridModel(it) }
            .ensureCurrentIncluded()
            .appendMoreButtonIfFew(photoCount)

    // Inserts the initial option at position 1 when no option matches the initial grid.
    private fun List<TorviVexOption>.ensureCurrentIncluded(): List<TorviVexOption> {
        // Matches by layout against grid, so an option whose gridModel is null never counts as the
        // current one.
        val containsCurrent = any { it.gridModel?.equalsLayout(grid) == true }
        if (containsCurrent) return this
        val result = toMutableList()
        result.addOrInsert(1, initialOption)
        return result
    }

    private fun selectOption(option: TorviVexOption, index: Int?) {
        var selectedOption = option
        // An option without a grid model is passed on as given; the others are rebuilt from a copy
        // so the listed option keeps its own model.
        option.gridModel?.let { g ->
            val copy = g.copy()
            // The overrides apply only when both roundness and border size hold values, and the
            // one border size is used for both axes.
            roundness.valueOrNull?.let { r ->
                borderSize.valueOrNull?.let { b ->
                    copy.roundedness = r
                    copy.setBorderSizes(b, b)
                }
            }
            selectedOption = TorviVexOption.forGridModel(copy)
        }
        // selections is emitted before selectionSubject, so a selections subscriber calling
        // currentSelection() still sees the previous selection.
        val selection = OptionSelection(selectedOption, index)
        selectionRequests.onNext(selection)
        publishSelection(selection)
    }

    /**
     * Holds suggestedOptions until start() sees the first expansion and replaces it with
     * fullOptions.
     */
    private val optionsSubject: BehaviorSubject<List<TorviVexOption>> =
        BehaviorSubject.createDefault(suggestedOptions)

    val options: Observable<List<TorviVexOption>> = optionsSubject.hide()

    private val dragStateSubject: BehaviorSubject<DragState> =
        BehaviorSubject.createDefault(DragState.Collapsed)
    val dragStates: Observable<DragState> = dragStateSubject.hide()

    private val tapSubject = PublishSubject.create<Unit>()
    val taps: Observable<Unit> = tapSubject.hide()

    data class OptionSelection(
        val option: TorviVexOption,
        val index: Int?,
    )

    /**
     * A PublishSubject has no replay, so late subscribers miss earlier requests, while
     * selectionSubject replays the latest selection, starting with initialSelection.
     */
    private val selectionRequests = PublishSubject.create<OptionSelection>()
    val selections: Observable<OptionSelection> = selectionRequests.hide()

    private val selectionSubject: BehaviorSubject<OptionSelection> =
        BehaviorSubject.createDefault(initialSelection)
    val selectedOptions: Observable<TorviVexOption> = selectionSubject.hide()
        .map { it.option }

    private val stopSignal = CompletableSubject.create()

    fun setDragState(state: DragState) {
        dragStateSubject.onNext(state)
    }

    fun selectFullOption(optionIndex: Int) {
        // An out-of-range index is ignored without emitting anything.
        val option = fullOptions.getOrNull(optionIndex) ?: return
        selectOption(option, optionIndex)
    }

    fun selectSuggestedOption(optionIndex: Int) {
        // Indexes whatever list the options subject holds now, which is fullOptions once expanded.
        val option = optionsSubject.value?.getOrNull(optionIndex) ?: return
        selectOption(option, optionIndex)
    }

    fun tap() {
        tapSubject.onNext(Unit)
    }

    fun publishSelection(selection: OptionSelection) {
        selectionSubject.onNext(selection)
    }

    fun setBorderSize(value: Float) {
        // A repeated value is skipped here, while setRoundness always writes.
        if (value == borderSize.valueOrNull) return
        borderSize.value = value
    }

    fun setRoundness(value: Float) {
        roundness.value = value
    }

    fun fullOptionIndex(): Int? {
        val selected = currentSelection()
        // Null when nothing is selected, the selected option has no grid model, or no option in
        // the list matches it.
        return selected?.let { findIndex(fullOptions, it.option) }
    }

    fun suggestedOptionIndex(): Int? {
        val selected = currentSelection()
        val options = optionsSubject.value
        return selected?.let { options?.let { o -> findIndex(o, it.option) } }
    }

    /**
     * Finds the index of a grid option by matching its grid model.
     * Searches in full options when expanded, otherwise in suggested options.
     * Returns -1 when no option matches.
     */
    fun indexOfOption(option: TorviVexOption): Int? {
        val target = option.gridModel ?: return null
        // Chooses the list by the current drag state, so after expanding and collapsing it
        // searches the options subject, which by then holds fullOptions.
        val searchIn = if (dragStateSubject.value == DragState.Expanded) {
            fullOptions
        } else {
            optionsSubject.value
        } ?: return null

        return searchIn.indexOfFirst { it.matchesGridModel(target) }
    }

    override fun start() {
        // take(1) reacts only to the first expansion; later collapses never restore the suggested
        // list.
        val expanded = dragStateSubject.filter { it == DragState.Expanded }
            .take(1)
        subscribeUntil(expanded, stopSignal) {
            optionsSubject.onNext(fullOptions)
        }
    }

    override fun stop() {
        // A completed CompletableSubject stays completed and cannot be reset.
        stopSignal.onComplete()
    }

    fun currentSelection(): OptionSelection? = selectionSubject.value

    /** The list the picker shows: 0 for the suggested strip, 1 for the full list once expanded. */
    val layoutTabIndex: Int
        get() = if (dragStateSubject.value == DragState.Expanded) 1 else 0

    companion object {

        /**
         * Finds the index of a grid option by matching its grid model.
         */
        private fun findIndex(
            options: List<TorviVexOption>,
            selectedOption: TorviVexOption,
        ): Int? {
            val target = selectedOption.gridModel ?: return null
            // takeIf turns indexOfFirst's -1 into null.
            return options.indexOfFirst { it.matchesGridModel(target) }.takeIf { it != -1 }
        }
    }
}

private fun List<TorviVexOption>.appendMoreButtonIfFew(photoCount: Int): List<TorviVexOption> {
    // Example: 19 photos get the more button appended, 20 do not.
    return if (photoCount < 20) this + TorviVexOption.moreButtonOption else this
}

private fun List<TorviVexOption>.filterByComplexityIn(photoCount: Int): List<TorviVexOption> {
    // Fewer than 20 photos keep every option unfiltered.
    if (photoCount < 20) return this

    return filter { option ->
        val model = option.gridModel
        // Options without a grid model or with an empty one are kept; with 25 photos a 30-slot
        // grid is dropped and a 25-slot grid kept.
        model == null || model.isEmpty() || model.slotCount <= photoCount
    }
}
