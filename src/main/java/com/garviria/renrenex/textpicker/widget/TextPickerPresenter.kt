/*
 * Drives the color options for one text picker tab. On start it prepends a MagicColorOption to
 * each list from optionSource and publishes the result in optionsSubject. Positions pushed into
 * indexSubject become the selected option, and each selected option becomes an int color on
 * colorIndexSubject. The first published list also sets the initial selection, found by matching
 * the default color's label against option names. Every subscription is tied to stopSignal, which
 * stop completes.
 */
package com.garviria.renrenex.textpicker.widget

import android.graphics.Color

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.model.collage.scrap.TexturableColor

import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.rxutil.subscribeFirstWhile
import com.garviria.util.rxutil.subscribeWhile

import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject

import com.jakewharton.rxrelay2.BehaviorRelay

import option.IColorOption
import option.PureColorOption

import textpicker.options.MagicColorOption

/**
 * This is the presenter for the text picker.
 *
 * @param optionSource: the option source
 * @param defaultTexturableColor: the selected color going to be display in the beginning
 * @param tab: the tab that this presenter represents
 *
 */
class TextPickerPresenter(
    private val optionSource: Observable<List<IColorOption>>,
    private val defaultTexturableColor: TexturableColor,
    val tab: TextPickerViewModel.Tab,
) : EditorMessage {

    private val stopSignal = CompletableSubject.create()

    var savedIndex: Int? = null

    val selectedOptionSubject: BehaviorRelay<IColorOption> = BehaviorRelay.create()
    val optionsSubject: BehaviorRelay<List<IColorOption>> = BehaviorRelay.create()
    /**
     * -1 means no selection; selectedOption returns null for it.
     */
    val selectedIndexSubject: BehaviorRelay<Int> = BehaviorRelay.createDefault(-1)
    var colorIndexSubject: BehaviorRelay<Int> = BehaviorRelay.create()
        private set
    val indexSubject: BehaviorRelay<Int> = BehaviorRelay.create()

    companion object {
        // The label is the texture URL when it is non-empty, "Empty" for transparent, otherwise
        // the color int as decimal text, e.g. Color.RED gives "-65536".
        private fun textureLabel(texturableColor: TexturableColor) = when {
            texturableColor.textureUrl.isNotNullOrEmpty() -> texturableColor.textureUrl
            texturableColor.color == Color.TRANSPARENT -> "Empty"
            else -> texturableColor.color.toString()
        }
    }

    private fun bindDefaultSelection() {
        val label = textureLabel(defaultTexturableColor) ?: return

        // Only the first list is matched, so later option lists never move the default selection.
        val firstItem = optionsSubject.firstElement().toObservable()
        firstItem.subscribeFirstWhile(stopSignal) {
            // Index 0 is the prepended MagicColorOption, so a match there keeps the current
            // selection. No match gives -1, which is pushed as the empty selection.
            val index = it.indexOfFirst { it.name == label }
            if (index != 0) {
                selectedIndexSubject.accept(index)
            }

            // Force update colorIndexSubject with the color of the default option
            if (index > 0) {
                val selectedOption = it[index]
                // A matched option that is not a PureColorOption pushes no color.
                if (selectedOption is PureColorOption) {
                    colorIndexSubject.accept(selectedOption.color)
                }
            } else {
                // If we're starting with a pure color default, force update the color
                if (defaultTexturableColor.isUrlEmpty()) {
                    colorIndexSubject.accept(defaultTexturableColor.color)
                }
            }
        }

    }

    /**
     * Magic options give their index field, which MagicColorViewHolder also draws as a color;
     * unknown option types give transparent.
     */
    private fun selectedOptionToMagicOptionColor(selectedOption: IColorOption): Int {
        return when (selectedOption) {
            is PureColorOption -> selectedOption.color
            is MagicColorOption -> selectedOption.index
            else -> Color.TRANSPARENT
        }
    }

    fun selectedOption(): IColorOption? {
        val index = selectedIndexSubject.value
        val size = optionsSubject.value?.size ?: 0
        return when {
            // Also null before any list arrives (size 0) or when the index is past the current
            // list, e.g. index 5 with 3 options.
            index == -1 || index == null || index >= size -> null
            else -> optionsSubject.value!![index]
        }
    }

    override fun start() {
        bindDefaultSelection()

        optionSource.subscribeWhile(stopSignal) { options ->
            optionsSubject.accept(listOf<IColorOption>(MagicColorOption()) + options)
        }

        // Values pushed here must be valid positions in a list already published, since the lookup
        // reads optionsSubject.value with !!.
        indexSubject.map { optionsSubject.value!![it] }.subscribeWhile(stopSignal) {
            selectedOptionSubject.accept(it)
        }

        // Any later selection overwrites the color pushed by the default binding.
        selectedOptionSubject.map { selectedOptionToMagicOptionColor(it) }.subscribeWhile(stopSignal) {
            colorIndexSubject.accept(it)
        }
    }

    override fun stop() {
        // Completing this signal ends all three subscriptions and the pending default match.
        stopSignal.onComplete()
    }
}
