/*
 * Bottom toolbar view that binds to a TextPicker widget and keeps its sub-picker container, tab
 * highlight, text input and reported height in step with it. bindWidget stores the widget and
 * subscribes to its current picker; each emission swaps the sub-picker view, re-tints tabs from
 * the widget's selected tab and shows or hides the keyboard. Tab clicks only write the widget's
 * selected tab, so highlights change only inside that current-picker subscription. Height goes out
 * through pickerHeightSubject, recomputed on keyboard changes and after the text input is
 * re-laid-out. Every subscription ends when release completes detachSignal.
 */
package com.garviria.android.textpicker

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.textpicker.ui.res.R
import app.util.keyboard.KeyboardHelper
import com.garviria.android.renrenex.model.widget.Widget
import com.garviria.android.textpicker.model.ColorPicker
import com.garviria.android.textpicker.model.FontPicker
import com.garviria.android.textpicker.model.MorePicker
import com.garviria.android.textpicker.model.TextInputPicker
import com.garviria.android.textpicker.model.TextPicker
import com.garviria.widget.picker.PickerView
import com.renrenex.util.rxutil.ObservableValue
import com.renrenex.util.rxutil.RxValues
import com.garviria.util.rxutil.subscribeUntil
import f.k.d.b
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import java.util.HashMap
import kotlin.math.max

/**
 * Bottom toolbar of the text picker, holding the text input, the tab buttons and the
 * container of the sub pickers. Its height can be observed.
 */
class TextPickerToolbarView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), PickerView {

  /**
   * Null until bindWidget. emitTabSelection uses safe calls, so clicks before binding do nothing,
   * but the other paths use !! and need bindWidget to have run.
   */
  private var widget: TextPicker? = null

  /**
   * Set through onKeyboardHeightChanged; 0 is read as keyboard not shown by applyFocusState.
   */
  var keyboardHeight = 0
  var canvasHeight = 0

  /**
   * Completed only in release; every subscribeUntil in this class stops on it.
   */
  private val detachSignal = CompletableSubject.create()

  private var textChangedSignal = b.M1("")
  private var inputTextHeightChangedSignal = b.M1(Unit)

  /**
   * Starts from a dimension but is overwritten with the measured input height in the pre-draw
   * listener, so later sums use the real height.
   */
  var textInputHeight = resources.getDimensionPixelSize(R.dimen.d)
  var tabHeight = resources.getDimensionPixelSize(R.dimen.c)
  var subPickerHeight = resources.getDimensionPixelSize(R.dimen.b)

  /**
   * The starting value counts the full sub-picker height, whatever the keyboard state.
   */
  private var pickerHeightSubject =
    ObservableValue(textInputHeight + tabHeight + subPickerHeight)

  var onTextClearListener: () -> Unit = {}

  /**
   * Holds the highlighted tab; switchTab reads it to un-tint the previous icon before replacing
   * it.
   */
  var currentTab = TextPicker.Tab.KEYBOARD

  private val tabViews = HashMap<TextPicker.Tab, AppCompatImageView>()

  val pickerHeight: Int
    get() = computePickerHeight(keyboardHeight)

  init {
    inflate(context, R.layout.c, this)

    // set up clicks on tabs

    findViewById<AppCompatImageView>(R.id.e)
      .setOnClickListener { emitTabSelection(TextPicker.Tab.KEYBOARD) }

    findViewById<AppCompatImageView>(R.id.d)
      .setOnClickListener { emitTabSelection(TextPicker.Tab.FONT) }

    findViewById<AppCompatImageView>(R.id.b)
      .setOnClickListener { emitTabSelection(TextPicker.Tab.TEXT_COLOR) }

    findViewById<AppCompatImageView>(R.id.a)
      .setOnClickListener { emitTabSelection(TextPicker.Tab.BACKGROUND) }

    findViewById<AppCompatImageView>(R.id.f)
      .setOnClickListener { emitTabSelection(TextPicker.Tab.MORE) }

    // set up clear button

    findViewById<ImageView>(R.id.g)
      .setOnClickListener {
        // After clearing, the height signal fires so the now shorter input is measured again.
        findViewById<TextPickerExitText>(R.id.i).text.clear()
        onTextClearListener()
        inputTextHeightChangedSignal.d(Unit)
      }

    // store views in cache
    tabViews[TextPicker.Tab.KEYBOARD] =
      findViewById<AppCompatImageView>(R.id.e)
    tabViews[TextPicker.Tab.FONT] =
      findViewById<AppCompatImageView>(R.id.d)
    tabViews[TextPicker.Tab.TEXT_COLOR] =
      findViewById<AppCompatImageView>(R.id.b)
    tabViews[TextPicker.Tab.BACKGROUND] =
      findViewById<AppCompatImageView>(R.id.a)
    tabViews[TextPicker.Tab.MORE] =
      findViewById<AppCompatImageView>(R.id.f)

    // observe text view change

    findViewById<TextPickerExitText>(R.id.i).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {}

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        textChangedSignal.d(s.toString())
        inputTextHeightChangedSignal.d(Unit)
      }
    })

    // Focusing the input tells the widget and selects the keyboard tab.
    findViewById<TextPickerExitText>(R.id.i).setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        if (widget != null) {
          widget!!.inputFocusedSignal().h(Unit)
        }
        emitTabSelection(TextPicker.Tab.KEYBOARD)
      }
    }

    // Each signal adds a one-shot pre-draw listener, so the input's height is read after layout of
    // the changed text rather than before it.
    inputTextHeightChangedSignal
      .subscribeUntil(detachSignal) {
        val vto = viewTreeObserver
        vto.addOnPreDrawListener(
          object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
              textInputHeight = findViewById<ConstraintLayout>(R.id.p).height
              pickerHeightSubject.setValue(pickerHeight)
              // The captured observer may be dead by draw time; then removal goes through the
              // view's current observer. Returning true lets the frame draw.
              if (vto.isAlive) {
                vto.removeOnPreDrawListener(this)
              } else {
                viewTreeObserver.removeOnPreDrawListener(this)
              }
              return true
            }
          }
        )
      }
  }

  //region binding model

  private fun showClearButton() {
    findViewById<ImageView>(R.id.g).visibility = View.VISIBLE
  }

  private fun attachPickerView(pickerView: PickerView, widget: Widget) {
    // The new view is placed in the container before bindWidget runs on it.
    setPickerView(pickerView as View)

    pickerView.bindWidget(widget)
  }

  private fun bindTextPicker(textInputPicker: TextInputPicker) {
    findViewById<TextPickerExitText>(R.id.i).setText(textInputPicker.initialText())
    findViewById<TextPickerExitText>(R.id.i).clearFocus()

    // Forwards keyboard dismissal; relies on widget being set, which bindWidget does before
    // calling this method.
    findViewById<TextPickerExitText>(R.id.i)
      .onKeyboardDismissed
      .subscribeUntil(detachSignal) { widget!!.keyboardDismissedSignal().h(Unit) }

    // Only emissions after the first one reach updateText.
    val latestText = textChangedSignal
      .skip(1)

    latestText
      .subscribeUntil(detachSignal) { textInputPicker.updateText(it) }

    // Clear button visibility follows the picker's text: empty hides it, anything else shows it.
    textInputPicker.observeText()
      .subscribeUntil(detachSignal) {
        if (it.isEmpty()) {
          hideClearButton()
        } else {
          showClearButton()
        }
      }
  }

  private fun bindWidgetSelection() {
    // Each click sends a new text scrap model built by the widget.
    findViewById<AppCompatImageView>(R.id.c)
      .setOnClickListener { widget!!.textScrapSignal().h(widget!!.createTextScrapModel()) }

    RxValues
      .filterPresent(widget!!.currentPicker().observe())
      .subscribeUntil(detachSignal) {
        // Only a TextInputPicker leaves the container untouched and activates the input; the other
        // handled types replace the container's content.
        var textInputActive = false
        when (it) {
          is TextInputPicker -> {
            textInputActive = true
          }
          is FontPicker -> {
            attachPickerView(FontPickerView(context), it)
          }
          is ColorPicker -> {
            // A ColorPicker targeting any tab other than TEXT_COLOR or BACKGROUND attaches
            // nothing, so the previous sub-picker view stays.
            when (it.targetTab()) {
              TextPicker.Tab.TEXT_COLOR -> {
                attachPickerView(ColorPickerView(context), it)
              }
              TextPicker.Tab.BACKGROUND -> {
                attachPickerView(ColorPickerView(context), it)
              }
              else -> {}
            }
          }
          is MorePicker -> {
            attachPickerView(MorePickerView(context), it)
          }
          else -> {}
        }

        // Runs for every emission, after the picker is handled, so the highlight matches the
        // widget's selected tab before focus changes.
        switchTab(currentTab = widget!!.selectedTab().getValue())
        applyFocusState(textInputActive)
      }
  }

  private fun applyFocusState(textInputActive: Boolean) {
    if (textInputActive) {
      findViewById<TextPickerExitText>(R.id.i).setSelection(
        findViewById<TextPickerExitText>(R.id.i).text.length
      )
      findViewById<TextPickerExitText>(R.id.i).requestFocus()
      showClearButton()

      // When keyboardHeight is non-zero the keyboard is taken as already up and is not shown
      // again.
      if (keyboardHeight == 0) {
        // only force show keyboard when keyboard is not shown

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
          // On API levels above Q the reported height drops to 0 before the keyboard is shown.
          pickerHeightSubject.setValue(0)
        }

        KeyboardHelper.showKeyboard(findViewById<TextPickerExitText>(R.id.i))

      }
    } else {
      // Any non-input picker drops focus, hides the keyboard and hides the clear button.
      findViewById<TextPickerExitText>(R.id.i).clearFocus()
      KeyboardHelper.hideKeyboard(findViewById<TextPickerExitText>(R.id.i))
      hideClearButton()
    }
  }

  //endregion

  //region tab and button controls

  private fun emitTabSelection(tab: TextPicker.Tab) {
    widget?.selectedTab()?.setValue(tab)
  }

  /**
   * Example: FONT to MORE tints FONT with R.color.b and MORE with R.color.a. Selecting the same
   * tab tints one view twice, ending with R.color.a.
   */
  private fun switchTab(currentTab: TextPicker.Tab) {
    val preTab = this.currentTab
    this.currentTab = currentTab

    val preView = tabViews[preTab]

    if (preView != null) {
      tintIcon(preView, R.color.b)
    }

    val currentView = tabViews[this.currentTab]

    if (currentView != null) {
      tintIcon(currentView, R.color.a)
    }
  }

  private fun hideClearButton() {
    findViewById<ImageView>(R.id.g).visibility = View.GONE
  }

  private fun tintIcon(view: ImageView, @ColorRes tintColor: Int) {
    // SRC_IN replaces the icon's colours with the tint while keeping its alpha.
    view.setColorFilter(
      ContextCompat.getColor(view.context, tintColor),
      PorterDuff.Mode.SRC_IN
    )
  }
  //endregion

  //region layout calculation

  fun onKeyboardHeightChanged(keyboardHeight: Int) {
    // The field is set first because pickerHeight reads it, not the argument.
    this.keyboardHeight = keyboardHeight
    pickerHeightSubject.setValue(pickerHeight)
  }

  /**
   * Example with input 100, tabs 50, sub-picker 300: above Q, keyboard 800 gives 150 and keyboard
   * 0 gives 450; on Q or lower, keyboard 800 gives 950 and keyboard 200 gives 450.
   */
  private fun computePickerHeight(keyboardHeight: Int): Int {
    val effectiveSubPickerHeight = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
      if (keyboardHeight > 0) 0 else subPickerHeight
    } else {
      max(keyboardHeight, subPickerHeight)
    }

    return textInputHeight + tabHeight + effectiveSubPickerHeight
  }

  //endregion

  //region implementation of PickerView

  fun getView(): PickerView {
    return this
  }

  override fun onShow() {
  }

  override fun onHide() {
  }

  override fun observeHeight(): Observable<Int> {
    return pickerHeightSubject.toObservable()
  }

  override fun applyConstraints(set: ConstraintSet) {
  }

  override fun release() {
    detachSignal.onComplete()

    KeyboardHelper.hideKeyboard(findViewById<TextPickerExitText>(R.id.i))

  }

  override fun bindWidget(widget: Widget) {
    // Throws ClassCastException for a non-TextPicker widget. The field is set first because both
    // bind methods dereference it with !!.
    this.widget = widget as TextPicker

    bindWidgetSelection()

    this.widget!!.textInputPicker()?.let {
      bindTextPicker(it)
    }

    // Writes the current selected tab back so that tab's selection handling runs once on bind.
    emitTabSelection(tab = this.widget!!.selectedTab().getValue())
  }

  fun setPickerView(pickerView: View) {
    val container = findViewById<FrameLayout>(R.id.q)
    // Each PickerView child is released before removal so its own subscriptions can end.
    for (i in 0 until container.childCount) {
      (container.getChildAt(i) as? PickerView)?.release()
    }
    findViewById<FrameLayout>(R.id.q).removeAllViews()
    findViewById<FrameLayout>(R.id.q).addView(pickerView)
  }

  fun observeLayoutHeights(): Observable<ToolbarHeights> {
    return pickerHeightSubject.toObservable()
      .map {
        // Always uses the max formula, whatever the API level. Example: input 100, tabs 50,
        // sub-picker 300 and keyboard 800 give 950, even where the emitted height is 150.
        val stagedHeight = textInputHeight + tabHeight + max(keyboardHeight, subPickerHeight)
        ToolbarHeights(
          it,
          stagedHeight
        )
      }
  }

  //endregion

}
