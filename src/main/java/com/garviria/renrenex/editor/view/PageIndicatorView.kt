/*
 * Shows a "current of total" page label bound to a WidgetStateHolder, and forwards debounced taps
 * on the click target to the widget's eventSubject. setWidget subscribes to the size and enabled
 * relays right away, and each emission updates the text or the enabled state and then recomputes
 * visibility. The label stays visible only while the view is enabled, no picker is showing and
 * there is more than one page. Subscriptions are cleared on detach and set up again on the next
 * attach.
 */
package com.garviria.renrenex.editor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.click.setDebouncedOnClickListener
import app.imagesize.R
import com.garviria.renrenex.editor.widget.WidgetStateHolder
import io.reactivex.disposables.CompositeDisposable

class PageIndicatorView : FrameLayout {

  private val disposables = CompositeDisposable()
  private lateinit var widget: WidgetStateHolder

  private val pageText: TextView

  private val clickTarget: View

  /**
   * Starts at 1, so the view stays invisible until the size relay reports more than one page.
   */
  private var pageCount = 1

  private var pickerShowing = false

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    val view = LayoutInflater.from(context).inflate(R.layout.page_indicator_view, this)
    pageText = view.findViewById(R.id.page_text)
    clickTarget = view.findViewById(R.id.click_target)
  }

  private fun updateVisibility() {
    // INVISIBLE rather than GONE keeps the indicator's layout space, so hiding it does not shift
    // the views around it.
    visibility = if (isEnabled && !pickerShowing && pageCount > 1) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }

  private fun updatePageText(currentIndex: Int, totalPageCount: Int) {
    pageText.text = context.getString(R.string.indicator_page_number, currentIndex, totalPageCount)
    // Stored for updateVisibility, which runs when the page count, the enabled state or the
    // picker state changes.
    pageCount = totalPageCount
    updateVisibility()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Detaching clears the subscriptions, so this restores them once a widget has been set. The
    // empty check stops a second set of subscriptions when setWidget already ran while detached
    // and nothing has been cleared since.
    if (::widget.isInitialized && disposables.size() == 0) {
      setWidget(widget)
    }
  }

  override fun onDetachedFromWindow() {
    disposables.clear()
    super.onDetachedFromWindow()
  }

  /**
   * Can be called before the view is attached, and subscriptions start at once.
   */
  fun setWidget(pageIndicatorWidget: WidgetStateHolder) {
    widget = pageIndicatorWidget
    pageIndicatorWidget.let { widget ->
      widget.sizeRelay.subscribeAndAddTo(disposables) {
        updatePageText(it.currentIndex(), it.totalCount())
      }
      widget.enabledRelay.subscribeAndAddTo(disposables) {
        isEnabled = it
        updateVisibility()
      }
    }

    // Forward clicks on the click target to the widget
    clickTarget.setDebouncedOnClickListener {
      pageIndicatorWidget.eventSubject.onNext(Unit)
    }
  }

  public fun setPickerShowing(hasPickerShowing : Boolean) {
    pickerShowing = hasPickerShowing
    updateVisibility()
  }
}
