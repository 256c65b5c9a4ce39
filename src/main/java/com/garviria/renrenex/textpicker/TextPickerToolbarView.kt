/*
 * A text-editing toolbar that sits over a canvas, with an input field, a row of tab buttons, and a
 * container that shows one sub picker at a time for the selected tab. After bind receives a
 * TextPickerViewModel, the view model's state stream decides which sub picker is attached and
 * whether the input gets focus and the keyboard, while tab clicks and input focus write back into
 * its tabState. Typed text goes through a relay into the view model's text input, and that input's
 * text stream shows or hides the clear icon. Text changes, keyboard height updates and some focus
 * changes recompute the toolbar height, which is published to position and layout observers. All
 * subscriptions end when release completes the detach signal.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import collage.CollageScrap
import com.garviria.renrenex.textpicker.widget.DefaultTextInput
import com.garviria.renrenex.textpicker.widget.FontPickerPresenter
import com.garviria.renrenex.textpicker.widget.TextPickerPresenter
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel.Tab
import com.garviria.renrenex.textpicker.widget.TextStylePresenter
import com.garviria.util.keyboard.KeyboardVisibility
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.observeMainThread
import com.garviria.util.rxutil.subscribeUntil
import textpicker.binding.TextPickerBinding
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import com.garviria.widget.picker.PickerView
import com.jakewharton.rxrelay2.BehaviorRelay

class TextPickerToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PickerView {

    /**
     * Inflated and attached in init, so tab buttons, the input and the picker container exist
     * before bind is called.
     */
    private val binding: TextPickerBinding
    /**
     * Stays null until bind, so emitTabSelection and the input focus handler do nothing before
     * then.
     */
    private var widget: TextPickerViewModel? = null
    var keyboardUtil: KeyboardVisibility? = null
    /**
     * Zero means no keyboard height has been reported, which onFocusChanged treats as the keyboard
     * not being open yet.
     */
    var keyboardHeight: Int = 0
    var canvasHeight: Int = 0

    /**
     * Completing this ends every subscribeUntil subscription in this view; release does it once.
     */
    private val detachSignal = CompletableSubject.create()
    /**
     * Replays its latest text to new subscribers, starting from an empty string.
     */
    private var inputTextSubject = BehaviorRelay.createDefault("")
    private var inputTextHeightSignal = BehaviorRelay.createDefault(Unit)
    /**
     * Starts at a default dimension, but the pre-draw callback in init overwrites it with the
     * measured toolbar panel height.
     */
    var textInputHeight: Int = resources.getDimensionPixelSize(PhotoAdderHintBinding.defaultTextInputHeight)
    var tabHeight = resources.getDimensionPixelSize(PhotoAdderHintBinding.defaultTabHeight)
    var subPickerHeight = resources.getDimensionPixelSize(PhotoAdderHintBinding.defaultSubPickerHeight)
    /**
     * Seeded with the sum of the three default heights, so observers get a value before any
     * keyboard or layout update.
     */
    private var pickerHeightSubject = ValueSubject(textInputHeight + tabHeight + subPickerHeight)
    var onTextClearListener: () -> Unit = {}
    var currentTab: Tab = Tab.KEYBOARD
    /**
     * Filled once in init and used by updateCurrentTab to re-tint icons; tabs without an entry are
     * skipped.
     */
    private val tabViews = HashMap<Tab, AppCompatImageView>()

    init {
        binding = TextPickerBinding.inflate(LayoutInflater.from(context), this, true).apply {
            btnKeyboard.setOnClickListener(::onKeyboardTabClick)
            btnFont.setOnClickListener(::onFontTabClick)
            btnColor.setOnClickListener(::onTextColorTabClick)
            btnBackground.setOnClickListener(::onBackgroundTabClick)
            btnMore.setOnClickListener(::onMoreTabClick)
            colorIcon.setOnClickListener(::onClearTextClick)
        }
        tabViews[Tab.KEYBOARD] = binding.btnKeyboard
        tabViews[Tab.FONT] = binding.btnFont
        tabViews[Tab.TEXT_COLOR] = binding.btnColor
        tabViews[Tab.BACKGROUND] = binding.btnBackground
        tabViews[Tab.MORE] = binding.btnMore
        binding.editInput.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                // Every edit, including setText and clearing, updates the text relay and asks for
                // a height re-measure.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    inputTextSubject.accept(s.toString())
                    inputTextHeightSignal.accept(Unit)
                }

                override fun afterTextChanged(s: Editable) {}
            })
            setOnFocusChangeListener(::onInputFocusChange)
        }

        // The height is read in doOnPreDraw because the panel's new size is known only after
        // layout, once the edited text has reflowed.
        subscribeUntil(inputTextHeightSignal, detachSignal) {
            // Re-read the toolbar panel height before the next draw
            doOnPreDraw {
                textInputHeight = binding.toolbarPanel.height
                pickerHeightSubject.setValue(pickerHeightPx)
            }
        }
    }

    private fun bindTextEditWidget(textEditWidget: DefaultTextInput) {
        binding.editInput.apply {
            // setText fires the watcher, so the relay already holds the default text before the
            // skip(1) subscription below.
            setText(textEditWidget.defaultText)
            clearFocus()
            subscribeUntil(onKeyboardDismissed, detachSignal) {
                widget!!.showKeyboardSubject.onNext(Unit)
            }
            // skip(1) drops the value the relay replays on subscribe, so only later edits are
            // pushed to the text input.
            subscribeUntil(inputTextSubject.skip(1), detachSignal) {
                textEditWidget.pushText(it)
            }
            // An empty text hides the clear icon and any other text shows it.
            subscribeUntil(textEditWidget.textSubject, detachSignal) { text ->
                if (text.isEmpty()) {
                    hideSubPickerRow()
                } else {
                    showSubPickerRow()
                }
            }
        }
    }

    private fun bindToolbarWidget(viewModel: TextPickerViewModel) {
        binding.apply {
            alignCenterIcon.setOnClickListener {
                onWidgetButtonClick(viewModel, it)
            }
            // Each state emission attaches the matching sub picker unless it is the text input; a
            // TextPickerPresenter on a tab other than TEXT_COLOR or BACKGROUND leaves the
            // container unchanged.
            subscribeUntil(viewModel.state.asObservable().observeMainThread(), detachSignal) { pickerWidget ->
                val isTextEdit = pickerWidget is DefaultTextInput
                if (!isTextEdit) {
                    when (pickerWidget) {
                        is FontPickerPresenter -> {
                            attachPickerView(FontPickerView(context), pickerWidget)
                        }
                        is TextPickerPresenter -> {
                            if (pickerWidget.tab == Tab.TEXT_COLOR) {
                                attachPickerView(ColorPickerView(context), pickerWidget)
                            } else if (pickerWidget.tab == Tab.BACKGROUND) {
                                attachPickerView(ColorPickerView(context), pickerWidget)
                            }
                        }
                        is TextStylePresenter -> {
                            attachPickerView(MorePickerView(context), pickerWidget)
                        }
                    }
                }
                // The tab is re-tinted and focus is set on every emission, so a text-input state
                // also focuses the field and opens the keyboard.
                updateCurrentTab(viewModel.tabState.value)
                onFocusChanged(isTextEdit)
            }
        }
    }

    private fun onWidgetButtonClick(viewModel: TextPickerViewModel, view: View) {
        viewModel.scrapSubject.onNext(viewModel.textScrapModel)
    }

    private fun onFocusChanged(focused: Boolean) {
        if (focused) {
            binding.editInput.apply {
                setSelection(text?.length ?: 0)
                showSubPickerRow()
                // The keyboard is requested only while no height has been reported; on API levels
                // above Q the height is first published as 0.
                if (keyboardHeight == 0) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        pickerHeightSubject.setValue(0)
                    }
                    keyboardUtil?.showKeyboard(this) {
                        requestFocusFromTouch()
                    }
                }
            }
        } else {
            binding.editInput.apply {
                clearFocus()
                KeyboardVisibility.hideIme(this)
                hideSubPickerRow()
            }
        }
    }

    /**
     * Above API Q the sub picker row takes space only while no keyboard is shown, and otherwise
     * the taller of keyboard and sub picker is used. Example with input 48, tabs 40, sub picker
     * 200 and keyboard 800: above Q gives 88, at Q or below gives 888.
     */
    private fun computePickerHeight(keyboardHeight: Int): Int {
        val subPickerSpace = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (keyboardHeight > 0) 0 else subPickerHeight
        } else {
            keyboardHeight.coerceAtLeast(subPickerHeight)
        }
        return textInputHeight + tabHeight + subPickerSpace
    }

    private fun hideSubPickerRow() {
        binding.colorIcon.visibility = View.GONE
    }

    private fun updateCurrentTab(tab: Tab) {
        val previousTab = currentTab
        currentTab = tab
        // Inactive is applied before active, so choosing the same tab again leaves it tinted
        // active.
        tabViews[previousTab]?.tintTabIcon(R.color.inactive)
        tabViews[currentTab]?.tintTabIcon(R.color.active)
    }

    private fun emitTabSelection(tab: Tab) {
        widget?.apply {
            tabState.setValue(tab)
        }
    }

    /**
     * The second value always uses the taller of keyboard and sub picker, whatever the API level,
     * unlike computePickerHeight.
     */
    fun observeLayoutSize(): Observable<CanvasSpacing> {
        return pickerHeightSubject.asObservable().map {
            // text input + tab + the taller of keyboard and sub picker
            CanvasSpacing(it, textInputHeight + tabHeight + keyboardHeight.coerceAtLeast(subPickerHeight))
        }
    }

    fun updateKeyboardHeight(keyboardHeight: Int) {
        this.keyboardHeight = keyboardHeight
        pickerHeightSubject.setValue(pickerHeightPx)
    }

    /**
     * SRC_IN replaces the icon's colour with the given colour resource and keeps its alpha.
     */
    private fun ImageView.tintTabIcon(id: Int) {
        setColorFilter(ContextCompat.getColor(context, id), PorterDuff.Mode.SRC_IN)
    }

    private fun showSubPickerRow() {
        binding.colorIcon.visibility = View.VISIBLE
    }

    private fun attachPickerView(view: PickerView, widget: CollageScrap) {
        // The cast throws ClassCastException for a PickerView that is not also a View.
        setPickerView(view as View)
        view.bind(widget)
    }

    private fun onKeyboardTabClick(view: View) {
        emitTabSelection(Tab.KEYBOARD)
    }

    private fun onFontTabClick(view: View) {
        emitTabSelection(Tab.FONT)
    }

    private fun onTextColorTabClick(view: View) {
        emitTabSelection(Tab.TEXT_COLOR)
    }

    private fun onBackgroundTabClick(view: View) {
        emitTabSelection(Tab.BACKGROUND)
    }

    private fun onMoreTabClick(view: View) {
        emitTabSelection(Tab.MORE)
    }

    private fun onClearTextClick(view: View) {
        binding.editInput.apply {
            // Clearing fires the text watcher, so the relay and the view model's text input
            // receive the empty text.
            this.text?.clear()
            onTextClearListener()
            inputTextHeightSignal.accept(Unit)
        }
    }

    /**
     * Only gaining focus acts: it signals hideKeyboardSubject and selects the KEYBOARD tab, and
     * losing focus does nothing here.
     */
    private fun onInputFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            widget?.hideKeyboardSubject?.onNext(Unit)
            emitTabSelection(Tab.KEYBOARD)
        }
    }

    // The editor closes the text tool: its keyboard goes with it, to show again for the next text.
    override fun onDismiss() = release()

    /**
     * The detach signal completes first, so no stream updates this view while the keyboard hides,
     * and the view removes itself from its parent afterwards.
     */
    override fun release() {
        detachSignal.onComplete()
        keyboardUtil?.hideKeyboard(binding.editInput) {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    override fun bind(widget: CollageScrap) {
        // The widget is stored before binding, since emitTabSelection and the keyboard-dismiss
        // handler read it; anything other than a TextPickerViewModel throws here.
        this.widget = widget as TextPickerViewModel
        bindToolbarWidget(widget)
        widget.textInput?.let { bindTextEditWidget(it) }
        // Re-emitting the current tab applies the view model's stored selection once the
        // subscriptions are in place.
        emitTabSelection(widget.tabState.value)
    }

    override fun unbind() {}

    override fun observePosition(): Observable<Int> {
        return pickerHeightSubject.asObservable()
    }

    /**
     * Computed on every read from the current keyboard, input, tab and sub picker heights.
     */
    val pickerHeightPx: Int get() = computePickerHeight(keyboardHeight)

    fun setPickerView(pickerView: View) {
        binding.container.run {
            // Old pickers are released, and a MorePickerView is also completed, before removal, so
            // the container only ever holds the new picker.
            for (i in 0 until childCount) {
                val old = getChildAt(i)
                (old as? PickerView)?.release()
                (old as? MorePickerView)?.complete()
            }
            removeAllViews()
            addView(pickerView)
        }
    }
}
