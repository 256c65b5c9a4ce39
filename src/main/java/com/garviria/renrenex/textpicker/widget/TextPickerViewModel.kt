/*
 * Holds the shared state of a text picker: the scrap model and store, the current tab, the width
 * adjustment flag and an optional default text input. It also holds subjects for scraps,
 * dismissal, completion and keyboard show or hide. Presenters are kept in an observable set
 * exposed as state. start does nothing and stop only clears the composite disposables.
 */
package com.garviria.renrenex.textpicker.widget

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.model.TextScrapHolder
import com.garviria.renrenex.model.collage.scrap.TextScrapModel

import com.garviria.util.rxutil.ObservableSet
import com.garviria.util.rxutil.ValueSubject

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject

/**
 * ViewModel for text picker.
 */
class TextPickerViewModel(
    val textScrapModel: TextScrapModel,
    hasAdjustWidth: Boolean,
    val textModelStore: TextScrapHolder,
    startingTab: Tab,
) : EditorMessage, StateProvider {

    enum class Tab {
        KEYBOARD,
        FONT,
        TEXT_COLOR,
        BACKGROUND,
        MORE,
        ADJUST_SCALE,
        ADJUST_TO_CIRCLE, ;

        companion object {
            /**
             * Case-insensitive, with FONT as the fallback, e.g. "text_color" gives TEXT_COLOR and
             * an unknown name gives FONT.
             */
            fun fromName(tabName: String): Tab =
                values().find { it.name.equals(tabName, ignoreCase = true) } ?: FONT
        }
    }

    // manage all presenters
    private val presenters = ObservableSet<EditorMessage>()
    override val state: ObservableSet<EditorMessage>
        get() = presenters

    private val disposables = CompositeDisposable()
    var textInput: DefaultTextInput? = null
    /**
     * Seeded from the constructor flag; only this class can replace the subject itself.
     */
    var adjustWidthEnabled = ValueSubject(hasAdjustWidth)
        private set
    val tabState = ValueSubject(startingTab)

    private val dismissSubject = PublishSubject.create<Unit>()
    val scrapSubject = PublishSubject.create<TextScrapModel>()
    val completionSubject: SingleSubject<Unit> = SingleSubject.create()

    val showKeyboardSubject = PublishSubject.create<Unit>()
    val hideKeyboardSubject = PublishSubject.create<Unit>()

    /**
     * Reads the current tab, so it is true only while KEYBOARD is selected.
     */
    fun isKeyboardTab() = tabState.value == Tab.KEYBOARD

    override fun start() {
    }

    override fun stop() {
        disposables.clear()
    }
}
