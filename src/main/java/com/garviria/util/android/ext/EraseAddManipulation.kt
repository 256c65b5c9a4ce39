/*
 * Extension helpers for views, dialogs, canvases and listeners, each wrapping a platform call
 * behind a smaller callback or a default. Several adapt multi-method listener interfaces (SeekBar,
 * TextWatcher, ViewPager, item touch) to one lambda and leave the other methods empty. The bottom
 * sheet helpers work as a pair: expandBottomSheet sets the peek height to 0, and
 * setDismissOnHidden makes a collapse dismiss the dialog. The TypedArray and Canvas helpers
 * recycle or restore after their block runs.
 */
package com.garviria.util.android.ext

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import app.util.tryOrNull
import ui.OnAnimatorEventListener

/**
 * Reports `true` when the view is touched down and `false` when the touch is released or cancelled.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setPressedListener(action: (pressed: Boolean) -> Unit) {
    // Returning true on ACTION_DOWN claims the gesture, so the up or cancel that ends it reaches
    // this listener; other actions return false.
    setOnTouchListener { _, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                action(true)
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                action(false)
                true
            }
            else -> false
        }
    }
}

fun SeekBar.setOnProgressListener(listener: OnProgressChangedListener) {
    // Only progress changes are forwarded, without the SeekBar argument; starting and stopping a
    // drag are ignored.
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            listener.onProgressChanged(progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    })
}

fun View.setSelectableForeground() {
    val attr = TypedValue()
    // If the theme does not define selectableItemBackground, the existing foreground is left as it
    // is.
    if (!context.theme.resolveAttribute(android.R.attr.selectableItemBackground, attr, true)) return

    foreground = tryOrNull { context.theme.getDrawable(attr.resourceId) }
}

fun TextView.setTextColorRes(@ColorRes value: Int) {
    setTextColor(ContextCompat.getColor(context, value))
}

fun BottomSheetDialog.expandBottomSheet() {
    tryOrNull {
        behavior.run {
            // With a peek height of 0, a collapsed sheet shows nothing, which pairs with
            // setDismissOnHidden dismissing the dialog on collapse.
            state = BottomSheetBehavior.STATE_EXPANDED
            peekHeight = 0
        }
    }
}

fun BottomSheetDialog.setDismissOnHidden() {
    tryOrNull {
        // Adds rather than replaces, so each call stacks another dismissing callback.
        behavior.addBottomSheetCallback(BottomSheetDismissCallback(this))
    }
}

/**
 * Make sure to recycle the TypedArray
 */
fun <R> TypedArray.useTypedArray(block: (TypedArray) -> R): R {
    // finally recycles the array even when block throws, so the array must not be read after this
    // returns.
    try {
        return block(this)
    } finally {
        recycle()
    }
}

fun Canvas.drawWithSavedCanvas(operation: Canvas.() -> Unit) {
    // restoreToCount undoes this save and any unbalanced saves made inside operation, leaving the
    // matrix and clip as they were before.
    val saveCount = save()
    operation()
    restoreToCount(saveCount)
}

/**
 * @param[onFocusChangedListener] a function (View, hasFocus: Boolean) -> Unit
 * @param[onTextChanged] a function (String) -> Unit
 * @param[onSearch] a function () -> Boolean
 */
fun AppCompatEditText.setupSearchInput(
        onFocusChangedListener: (View, Boolean) -> Unit,
        onTextChanged: (String) -> Unit,
        onSearch: () -> Boolean
) {
    setOnFocusChangeListener { v, hasFocus ->
        onFocusChangedListener(v, hasFocus)
    }
    addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) =
                onTextChanged.invoke(s.toString())

        override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
        ) = Unit

        override fun afterTextChanged(s: Editable) = Unit
    })
    setOnEditorActionListener { v, actionId, event ->
        when (actionId) {
            // Only the search action is handled, and onSearch's result says whether it was
            // consumed; other actions return false and get the default handling.
            EditorInfo.IME_ACTION_SEARCH -> onSearch()
            else -> false
        }
    }
}

/**
 * Each iteration builds a new ChildViewIterator, so the result can be looped over again; adding or
 * removing children during a loop shifts the indices it visits.
 */
fun ViewGroup.childViews() = object : Iterable<View> {
    override fun iterator() = ChildViewIterator(this@childViews)
}

@SuppressLint("ClickableViewAccessibility")
fun View.preventParentIntercept() {
    setOnTouchListener { view, event ->
        if (event?.action == MotionEvent.ACTION_MOVE) {
            view.parent.requestDisallowInterceptTouchEvent(true)
        } else {
            view.parent.requestDisallowInterceptTouchEvent(false)
        }
        false
    }
}


fun RecyclerView.blockParentInterceptOnDown() {
    addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // Asking on ACTION_DOWN keeps the parent from taking over the gesture that starts
            // here; returning false leaves the list's own scrolling intact.
            if (e.action == MotionEvent.ACTION_DOWN) {
                rv.parent.requestDisallowInterceptTouchEvent(true)
            }
            return false
        }
    })
}

fun Canvas.drawTextLines(
        texts: List<String>,
        x: Float,
        y: Float,
        spacingY: Float,
        paint: Paint
) {
    // y is the first baseline and each later line moves down by spacingY: with y=10 and
    // spacingY=20, three strings are drawn at 10, 30 and 50, and an empty list draws nothing.
    var spaceY = y
    texts.forEach {
        drawText(it, x, spaceY, paint)
        spaceY += spacingY
    }
}

fun View.fadeIn() {
    animate()
            .setDuration(300)
            .alpha(1f)
            .setListener(object : OnAnimatorEventListener {
                override fun onAnimationStart(animator: Animator) {
                    // Becoming visible on start lets a GONE view show while its alpha rises to 1
                    // over 300 ms.
                    visibility = View.VISIBLE
                }
            })
            .start()
}

fun View.fadeOut() {
    animate()
            .setDuration(300)
            .alpha(0f)
            .setListener(object : OnAnimatorEventListener {
                override fun onAnimationEnd(animator: Animator) {
                    // After hiding, alpha goes back to 1, so a later plain visibility change shows
                    // the view fully opaque.
                    visibility = View.GONE
                    alpha = 1f
                }
            })
            .start()
}

fun View.findActivity(): Activity? {
    var context: Context? = context
    // Follows baseContext through ContextWrapper layers, such as a ContextThemeWrapper around an
    // Activity, and stops with null at a context that is neither.
    while (context != null) {
        if (context is Activity) {
            return context
        }
        context = if (context is ContextWrapper) {
            context.baseContext
        } else {
            null
        }
    }
    return null
}

val View.aspectRatio: Float
    get() {
        // Width over height: 200x100 gives 2.0, and a zero height gives 0f instead of Infinity or
        // NaN.
        return if (height == 0) 0f else (width.toFloat() / height)
    }

fun Context.getColorFromAttr(attrId: Int): Int {
    val value = TypedValue()
    // Index 0 is the only requested attribute; if it holds no color the default 0 is returned, and
    // useTypedArray recycles the array.
    return obtainStyledAttributes(value.data, intArrayOf(attrId)).useTypedArray { a ->
        a.getColor(0, 0)
    }
}

fun ViewPager.addPageSelectedListener(listener: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) = Unit
        override fun onPageScrolled(position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int) = Unit

        // Only page selection is forwarded, and the listener is added alongside any existing ones.
        override fun onPageSelected(position: Int) {
            listener(position)
        }
    })
}

/**
 * Add child view to ViewGroup, check if the view is already has a parent, it will removed then
 * added if have any.
 */
fun ViewGroup.addViewSafely(view: View) {
    // addView rejects a child that still has a parent, so the view is first removed from its
    // current one.
    if (view.parent != null) {
        (view.parent as ViewGroup).removeView(view)
    }
    addView(view)
}

/**
 * Extension function of [TextView] for setting the text color from a theme attribute.
 * @param[attrId] attribute id, ex: R.attr.colorPrimary
 */
fun TextView.setTextColorAttr(@AttrRes attrId: Int) {
    setTextColor(context.getColorFromAttr(attrId))
}

/**
 * Extension function of [TextView] for setting bold font.
 * @param[fontResId] font resource id
 */
fun TextView.setBoldFont(@FontRes fontResId: Int) {
    setTypeface(tryOrNull(true, "fontResId=$fontResId") {
        ResourcesCompat.getFont(context, fontResId)
    }, Typeface.BOLD)
}

fun AlertDialog.setButtonColors(
        positiveButtonColor: Int,
        negativeButtonColor: Int? = null
): AlertDialog {
    return this.apply {
        // The buttons are looked up only when the dialog shows, because that is when they exist.
        // Both colors are color resource ids, a null negative color leaves that button unchanged,
        // and this show listener replaces any earlier one.
        setOnShowListener { di ->
            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, positiveButtonColor))
            negativeButtonColor?.run {
                getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, this))
            }
        }
    }
}

/**
 * Extension function of [TextView] for setting regular font.
 * @param[fontResId] font resource id
 */
fun TextView.setFont(@FontRes fontResId: Int) {
    // Same lookup as setBoldFont, but applied with the Typeface.NORMAL style.
    setTypeface(tryOrNull(true, "fontResId=$fontResId") {
        ResourcesCompat.getFont(context, fontResId)
    }, Typeface.NORMAL)
}
