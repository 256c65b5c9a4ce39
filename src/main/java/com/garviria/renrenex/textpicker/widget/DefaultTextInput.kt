package com.garviria.renrenex.textpicker.widget

import com.garviria.renrenex.editor.protocol.EditorMessage

import io.reactivex.subjects.CompletableSubject

import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * This is a message that carries the default text
 * of the text field.
 */
class DefaultTextInput(
    val defaultText: String
) : EditorMessage {

    // this is text pushed by the view
    val textSubject: BehaviorRelay<String> = BehaviorRelay.create()
    private val completion: CompletableSubject = CompletableSubject.create()

    /**
     * Relays text from the view to observers of textSubject.
     */
    fun pushText(text: String) {
        textSubject.accept(text)
    }

    override fun start() {
    }

    /**
     * Completion is permanent, so a stopped message cannot be restarted.
     */
    override fun stop() {
        completion.onComplete()
    }
}
