/*
 * Holds the bar's current DragState in a BehaviorSubject, starting at FullPicker or Collapsed.
 * Drag events from the view go through dispatch and the current state's reduce. Toggle,
 * handleBack, lock and the other commands push a state directly. Subscribers to states receive the
 * latest state when they subscribe.
 */
package com.garviria.widget.view.dragbar

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class DragStateStore(startAsFullPicker: Boolean) {

    /**
     * Must stay above stateSubject, whose initializer reads it.
     */
    private val initialState: DragState =
        if (startAsFullPicker) {
            DragState.FullPicker
        } else {
            DragState.Collapsed
        }

    private val currentState get() =
        stateSubject.value ?: initialState

    private val stateSubject: BehaviorSubject<DragState> =
        BehaviorSubject.createDefault(initialState)

    /**
     * Repeated equal states are dropped, including a Moving with an unchanged percent, since
     * Moving is a data class.
     */
    val states: Observable<DragState> =
        stateSubject.hide().distinctUntilChanged()

    val resetSignal = PublishSubject.create<Unit>()

    fun showFull() {
        stateSubject.onNext(DragState.FullPicker)
    }

    fun isOpen() =
        currentState.isOpen()

    fun toggle() {
        if (isOpen()) {
            stateSubject.onNext(DragState.Rest)
        } else {
            stateSubject.onNext(DragState.FullPicker)
        }
    }

    fun dispatch(dragEvent: DragEvent) {
        val currentState = stateSubject.value ?: return
        val nextState = currentState.reduce(dragEvent)
        stateSubject.onNext(nextState)
    }

    var isLocked = false

    fun lock() {
        isLocked = true
        stateSubject.onNext(DragState.Rest)
    }

    /**
     * Returns true only when a Collapsed bar is dismissed. Expanded falls back to Rest, and other
     * states stay unchanged.
     */
    fun handleBack(): Boolean {
        if (stateSubject.value == DragState.Expanded) {
            stateSubject.onNext(DragState.Rest)
            return false
        }

        if (stateSubject.value == DragState.Collapsed) {
            stateSubject.onNext(DragState.Dismissed)
            return true
        }
        return false
    }

    /**
     * A pick in the main list locks the bar at rest; the next size change only unlocks it.
     */
    fun onMainSignal() {
        lock()
    }

    /**
     * FullPicker or Expanded becomes Expanded; any other state becomes Collapsed.
     */
    fun toggleHalf() {
        stateSubject.onNext(
            if (stateSubject.value == DragState.FullPicker || stateSubject.value == DragState.Expanded) {
                DragState.Expanded
            } else {
                DragState.Collapsed
            }
        )
    }
}
