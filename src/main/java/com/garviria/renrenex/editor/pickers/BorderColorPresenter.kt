/*
 * Holds the state behind a border picker. start loads options from the provider, optionally
 * inserts a JalvoRioOption, and sets currentColorOption to the option matching the initial border
 * state, or to the first option. It then publishes the list through optionsRelay.
 * selectColorOption stores the option, rewrites the border state in borderStateRelay from it and
 * emits it on selectedOptions. emitCurrentOption reads the lateinit currentColorOption, so the
 * load or a selection must have set it first. stop clears the load subscription.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.model.BorderState
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import option.EmptyOption
import option.Option
import option.OptionProvider
import option.JalvoRioOption
import option.PureColorOption
import option.TextureOption

class BorderColorPresenter(
    private val borderState: BorderState,
    private val colorOptionSource: OptionProvider,
    private val isJalvoRioOptionEnabled: Boolean
) : EditorMessage {

    val optionsRelay = ValueSubject<List<Option>>()

    val borderStateRelay = ValueSubject(borderState)

    private val colorOptionChangesSubject: PublishSubject<Option> = PublishSubject.create()

    val colorOptionChanges: Observable<Option>
        get() = colorOptionChangesSubject

    private val selectedOptionsSubject: PublishSubject<Option> = PublishSubject.create()

    val selectedOptions: Observable<Option>
        get() = selectedOptionsSubject

    lateinit var currentColorOption: Option

    private val disposables = CompositeDisposable()

    /** Completes when the user closes the border picker. */
    val closeSignal: CompletableSubject = CompletableSubject.create()

    fun emitCurrentOption() {
        colorOptionChangesSubject.onNext(currentColorOption)
    }

    /**
     * Solid colors and textures map to SOLID, JalvoRio to PAPER_TEAR, and every other option kind
     * to NONE.
     */
    private fun Option.borderType(): BorderModel.BorderType {
        return when (this) {
            is PureColorOption, is TextureOption -> BorderModel.BorderType.SOLID
            is JalvoRioOption -> BorderModel.BorderType.PAPER_TEAR
            else -> BorderModel.BorderType.NONE
        }
    }

    fun selectColorOption(option: Option) {
        currentColorOption = option
        // textureUrl becomes null for any non-texture option, so switching from a texture to a
        // color drops the old url.
        borderStateRelay.update {
            it.copy(
                type = option.borderType(),
                borderColor = getColorValue(option),
                textureUrl = (option as? TextureOption)?.url
            )
        }
        selectedOptionsSubject.onNext(option)
    }

    override fun start() {
        colorOptionSource.loadOptions()
            .subscribe { options ->
                val newOptions = if (isJalvoRioOptionEnabled) {
                    // Inserting at index 1 requires at least one loaded option: for example, [A,
                    // B, C] becomes [A, JalvoRio, B, C].
                    options
                        .toMutableList()
                        .apply { add(1, JalvoRioOption()) }
                } else {
                    options
                }
                // The first match wins. A JalvoRio option matches when the saved border type is
                // PAPER_TEAR, since its own type is always PAPER_TEAR.
                val lastSelectedOption = newOptions.find {
                    when (it) {
                        is PureColorOption ->
                            it.color == borderState.borderColor

                        is TextureOption ->
                            it.url == borderState.textureUrl

                        is JalvoRioOption ->
                            it.borderType() == borderState.type

                        else -> false
                    }
                }
                // With no match the first option is used, which again needs a non-empty list.
                currentColorOption = lastSelectedOption ?: newOptions[0]
                optionsRelay.setValue(newOptions)
            }.addTo(disposables)

    }

    override fun stop() {
        // clear disposes the load subscription but leaves the composite usable, so start can run
        // again.
        disposables.clear()
    }

    fun setApplyAllEnabled(hasApplyAll: Boolean) {
        borderStateRelay.update { it.copy(hasApplyAll = hasApplyAll) }
    }

    fun setShadowEnabled(hasShadow: Boolean) {
        borderStateRelay.update { it.copy(hasShadow = hasShadow) }
    }

    companion object {
        /**
         * A pure color gives its color and EmptyOption gives its rank. Textures, JalvoRio and any
         * other kind give 0.
         */
        fun getColorValue(option: Option): Int {
            return when (option) {
                is PureColorOption -> option.color
                is EmptyOption -> option.rank
                else -> 0
            }
        }
    }
}
