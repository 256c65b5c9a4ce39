/*
 * Holds a layout picker's tab value, drag bar store and refresh stream, and exposes its set of
 * editor messages as state. Between start and stop, every drag bar reset signal is forwarded as a
 * refresh event.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.util.rxutil.ObservableSet
import com.garviria.util.rxutil.ValueSubject
import com.garviria.widget.view.dragbar.DragStateStore
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class TabPickerContainer(
    startingTab: LayoutType,
    isFromFastCreation: Boolean
) : EditorMessage, StateProvider {
    private val pickerSubject = ObservableSet<EditorMessage>()
    val dragBar = DragStateStore(isFromFastCreation)
    val tabSubject = ValueSubject(startingTab)
    val refreshSubject = PublishSubject.create<Any>()

    private val disposables = CompositeDisposable()

    /**
     * Returns the same set instance on every read, so all readers share it.
     */
    override val state: ObservableSet<EditorMessage> get() = pickerSubject

    override fun start() {
        dragBar.resetSignal
            .subscribe {
                refreshSubject.onNext(Unit)
            }
            .addTo(disposables)
    }

    override fun stop() {
        // After dispose, anything later added to this CompositeDisposable is disposed at once.
        disposables.dispose()
    }
}
