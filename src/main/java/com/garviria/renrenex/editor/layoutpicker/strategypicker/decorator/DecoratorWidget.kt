/*
 * Connects the decorator picker view to its presenter: the view calls select, and subscribers to
 * selections, such as DecoratorPicker, receive the chosen model.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator

import app.layoutpicker.DecoratorListSource
import app.layoutpicker.DecoratorUiModel
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class DecoratorWidget(decoratorProvider: DecoratorListSource) : EditorMessage {

    val selections
        get() = selectionsSubject as Observable<DecoratorUiModel>
    private val selectionsSubject = PublishSubject.create<DecoratorUiModel>()
    /**
     * Read once at construction; later changes in the provider are not picked up here.
     */
    val decorators = decoratorProvider.decorators
    /**
     * Created with no initial value; the relay replays only its latest value to each new
     * subscriber.
     */
    val pickerHeight = BehaviorRelay.create<Int>()

    fun select(decorator: DecoratorUiModel) {
        // A PublishSubject drops items sent while nobody is subscribed.
        selectionsSubject.onNext(decorator)
    }

    override fun start() {
    }

    override fun stop() {
    }
}
