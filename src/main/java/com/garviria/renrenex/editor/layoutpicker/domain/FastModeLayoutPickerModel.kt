/*
 * Holds the fast-mode layout picker's state: the option list that arrives from the injected
 * observable between start() and stop(), a selected collage with a fromUser flag, and a separate
 * selected index. The two selections are set independently. selectCollage decides which options
 * are flagged isSelected, while selectIndex and selectOption only move the index, which
 * getSelectedOption reads back. optionsWithSelection rebuilds the flagged list whenever the
 * options, the collage or the index change.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.SelectedCollageOption
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.combineWith
import com.garviria.util.rxutil.subscribeUntil
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import kotlin.math.max

class FastModeLayoutPickerModel(
    private val collageOptionsObservable: Observable<List<LayoutOption>>,
    private val phoneStatusRepository: NetworkState
) : EditorMessage {

    /**
     * Only stored here and returned by isSelectionLocked; no method in this class checks it before
     * changing a selection.
     */
    private var selectionLocked = false

    private val collageOptionsState = ValueSubject<List<LayoutOption>>()
    private val selectionSubject =
        BehaviorSubject.createDefault<Opt<SelectedCollageOption>>(Opt())
    val selectionObservable = selectionSubject.hide()
    private val selectedIndexSubject = BehaviorSubject.createDefault(-1)
    private val selectedIndexObservable = selectedIndexSubject.hide()
    private val optionsWithSelection = Observables.combineLatest(
        collageOptionsState.asObservable(),
        selectionObservable,
        selectedIndexObservable
    )
        .map { (options, selection, _) ->
            val selectedId = selection.valueOrNull?.collageOption?.id

            options.map { option ->
                option.copy(isSelected = option.id == selectedId)
            }
        }

    // Emits true when there are no options and the connectivity flag is false
    val emptyState = optionsWithSelection
        .map { it.isEmpty() }
        .combineWith(phoneStatusRepository.observeConnectivity())
        .map { (isEmpty, isConnected) -> isEmpty && !isConnected }
        .distinctUntilChanged()

    /**
     * Furthest position reported through [updateMaxPosition]; -1 until one is reported.
     */
    var maxReachedPosition: Int = -1
        private set

    val busyState = ValueSubject(false)

    private val stopSignal = CompletableSubject.create()

    fun selectIndex(index: Int) {
        selectedIndexSubject.onNext(index)
    }

    /**
     * Keeps the highest value seen: starting from -1, reporting 3 and then 1 leaves 3.
     */
    fun updateMaxPosition(position: Int) {
        maxReachedPosition = max(maxReachedPosition, position)
    }

    fun clearSelection() {
        selectionSubject.onNext(Opt())
    }

    /**
     * Returns the position of the first option equal to the first id match, or -1 if no id
     * matches.
     */
    fun indexOfOption(collageOption: LayoutOption): Int {
        val options = collageOptionsState.value
        val match = options.firstOrNull { it.id == collageOption.id }
        return if (match != null) options.indexOf(match) else -1
    }

    fun getOptionsWithSelectionState(): Observable<List<LayoutOption>> {
        return optionsWithSelection
    }

    /**
     * Resolves the stored index against the current list. With three options, index 2 gives the
     * last option, while 3 or the default -1 gives null.
     */
    fun getSelectedOption(): LayoutOption? {
        selectedIndexSubject.value?.let { selectedIndex ->
            if (selectedIndex >= 0 && collageOptionsState.hasValue()) {
                collageOptionsState.value
                    .takeIf { it.size > selectedIndex }
                    ?.get(selectedIndex)
                    .let { return it }
            }
        }
        return null
    }

    fun getSelectedIndex(): Int? {
        return selectedIndexSubject.value
    }

    val selectedCollage: SelectedCollageOption?
        get() = selectionSubject.value?.valueOrNull

    fun hasMaxReachedPosition() = maxReachedPosition != -1

    /**
     * Moves only the index, not the selected collage. It does nothing if no options have arrived
     * yet or if no option has the same id.
     */
    fun selectOption(collageOption: LayoutOption) {
        collageOptionsState.valueOrNull
            ?.indexOfFirst { it.id == collageOption.id }
            ?.takeIf { it >= 0 }
            ?.let { selectedIndexSubject.onNext(it) }
    }

    fun isSelectionLocked(): Boolean = selectionLocked

    fun selectCollage(collage: LayoutOption, fromUser: Boolean) {
        selectionSubject.onNext(Opt(SelectedCollageOption(collage, fromUser)))
    }

    fun setSelectionLocked(locked: Boolean) {
        this.selectionLocked = locked
    }

    override fun start() {
        collageOptionsObservable
            .subscribeUntil(stopSignal) { collageOptionsState.value = it }
    }

    /**
     * Completes the signal, which ends the subscription made in start().
     */
    override fun stop() {
        stopSignal.onComplete()
    }

    companion object
}
