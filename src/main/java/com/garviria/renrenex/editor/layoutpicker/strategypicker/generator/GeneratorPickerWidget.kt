/*
 * Message object shared by the picker view and its manipulator. The view calls selectGenerator and
 * the manipulator observes generatorObservable. The manipulator calls postError and the view shows
 * each message. pickerHeightSubject carries the row index the view highlights. start and stop do
 * nothing.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.generator

import app.layoutpicker.GeneratorUiModel
import app.layoutpicker.OptionListSource
import com.garviria.renrenex.editor.protocol.EditorMessage
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxrelay2.BehaviorRelay

class GeneratorPickerWidget(generatorProvider: OptionListSource) : EditorMessage {
    /**
     * A PublishSubject, so a selection made while nobody subscribes is dropped.
     */
    private val generatorSubject: PublishSubject<GeneratorUiModel> = PublishSubject.create()
    val errorSubject: PublishSubject<String> = PublishSubject.create()
    val generatorOptions = generatorProvider.options
    /**
     * Has no initial value; a subscriber gets the latest value once one has been pushed.
     */
    val pickerHeightSubject = BehaviorRelay.create<Int>()

    val generatorObservable: Observable<GeneratorUiModel>
        get() = generatorSubject

    fun selectGenerator(generator: GeneratorUiModel) {
        generatorSubject.onNext(generator)
    }

    override fun start() {

    }

    override fun stop() {

    }

    fun postError(msg: String) {
        errorSubject.onNext(msg)
    }
}
