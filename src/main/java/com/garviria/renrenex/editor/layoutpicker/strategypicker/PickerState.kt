/*
 * Holds the shared state of one strategy picker session. The selected tab starts at the given tab
 * and is observed by the picker to switch tools, and any emission on the action subject ends the
 * session.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.util.rxutil.ObservableSet
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class PickerState(
    startingTab: Tab
) : EditorMessage, StateProvider {
    override fun start() {}
    override fun stop() {
        disposables.dispose()
    }

    override val state: ObservableSet<EditorMessage> = ObservableSet()

    val tabState: ValueSubject<Tab> = ValueSubject(startingTab)
    val actionSubject: PublishSubject<Any> = PublishSubject.create()

    private val disposables = CompositeDisposable()
}
