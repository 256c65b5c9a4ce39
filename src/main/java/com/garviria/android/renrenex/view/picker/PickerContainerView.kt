/*
 * Hosts one child picker view at a time under a three-tab bar and a done button, and swaps the
 * child whenever the bound widget's picker changes. The container's height is kept at the tab bar
 * height plus the child's reported height. `bind` turns tab and done clicks into the widget's
 * event values and restyles the tab labels from the widget's tab events. Every subscription made
 * in `bind` ends when `destroy` completes `detachSignal`, while `widgetComplete` ends only the
 * height subscription of the child currently shown. Child views are cached by widget class, so
 * switching back to a widget type reuses its earlier view.
 */
package com.garviria.android.renrenex.view.picker

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.garviria.android.renrenex.model.widget.Widget
import com.garviria.renrenex.google_beta.R
import com.garviria.widget.picker.PickerView
import com.editor.domain.picker.PickerWidget
import com.editor.domain.picker.TabType
import com.editor.util.DimenUtil
import com.jakewharton.rxbinding2.view.RxView
import com.renrenex.util.rxutil.ObservableValue
import com.garviria.util.rxutil.bind
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject

class PickerContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PickerView {

    private val containerLayout: ViewGroup by lazy {
        findViewById(R.id.layout)
    }

    private val pickerContainer: ViewGroup by lazy {
        findViewById(R.id.child_view_container)
    }
    private val btnDone: View by lazy {
        findViewById(R.id.btn_apply)
    }

    private val tabLayout: TextView by lazy {
        findViewById(R.id.btn_tab_layout)
    }
    private val tabGrid: TextView by lazy {
        findViewById(R.id.btn_tab_grid)
    }
    private val tabBackground: TextView by lazy {
        findViewById(R.id.btn_tab_background)
    }

    private val tabbedBarHeight = resources.getDimensionPixelSize(R.dimen.picker_tabbed_bar_height)

    private var pickerHeight = resources.getDimensionPixelSize(R.dimen.picker_height)

    /**
     * The keys keep insertion order (Grid, Layout, Background). Each click creates a new `TabType`
     * instance, so tab highlighting relies on `TabType` equality rather than identity.
     */
    private val tabMap: LinkedHashMap<TabType, TextView> by lazy {
        linkedMapOf(
            TabType.Grid() to tabGrid,
            TabType.Layout() to tabLayout,
            TabType.Background() to tabBackground
        )
    }

    private val accentColor = R.color.accent
    private val inactiveColor = R.color.mono_br70

    private val detachSignal = CompletableSubject.create()
    // Completes when the currently shown picker widget gets replaced
    private var widgetComplete: CompletableSubject? = null
    /**
     * The key is the widget's fully qualified class name, so at most one child view exists per
     * widget class.
     */
    private val pickerViews: HashMap<String, PickerView> = HashMap()
    /**
     * Starts as the container itself. `show` checks for this so it does not call back into itself
     * before any child is added.
     */
    var activePickerView = ObservableValue<PickerView>(this)
    /**
     * Starts at the tab bar height plus the default picker height from resources. After that it is
     * updated from each child's reported height.
     */
    private var heightChanges = ObservableValue(tabbedBarHeight + pickerHeight)

    init {
        inflate(context, R.layout.view_tabbed_picker, this)
        // Consume touches on the container so they don't reach the views behind it
        containerLayout.setOnTouchListener { _, _ -> true }
    }

    override val view: PickerView
        get() = this

    private fun addPickerView(
        pickerView: PickerView,
        name: String,
        signal: CompletableSubject
    ) {

        // Publishes the tab bar height plus the last known `pickerHeight` right away. That value
        // may still be the previous child's height until this child reports its own.
        activePickerView.value = pickerView
        heightChanges.value = tabbedBarHeight + pickerHeight

        val params = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Assumes every child picker is a `ConstraintLayout`. Any other view type fails this cast.
        pickerContainer.addView(activePickerView.value as ConstraintLayout, params)

        // Tied to the per-widget signal, so a replaced child stops changing `pickerHeight` once
        // its signal completes.
        pickerView.observeHeight()
            .bind(signal) { height ->
                pickerHeight = height
                heightChanges.value = tabbedBarHeight + pickerHeight
            }

        pickerViews[name] = activePickerView.value
    }

    override fun applyConstraints(set: ConstraintSet) {
    }

    override fun show() {
        val picker = activePickerView.value
        // The identity check prevents endless recursion while the active view is still this
        // container.
        if (picker !== this) picker.show()
    }

    override fun hide() = Unit

    override fun observeHeight() = heightChanges.observable()

    override fun destroy() {
        // Cached children are destroyed before the cache is cleared, and only then are the `bind`
        // subscriptions ended.
        pickerViews.values.forEach {
            it.destroy()
        }
        pickerViews.clear()
        detachSignal.onComplete()
    }

    override fun bind(widget: Widget) {
        (widget as PickerWidget).run {

            RxView.clicks(tabGrid)
                .bind(detachSignal) {
                    tabEvents().value = TabType.Grid()
                }
            RxView.clicks(tabBackground)
                .bind(detachSignal) {
                    tabEvents().value = TabType.Background()
                }
            RxView.clicks(tabLayout)
                .bind(detachSignal) {
                    tabEvents().value = TabType.Layout()
                }
            RxView.clicks(btnDone)
                .bind(detachSignal) {
                    doneEvents().value = Unit
                }

            // The order matters here. Completing the old signal first stops the old child's height
            // updates before its view is removed and a fresh signal is made for the new child.
            pickerWidgets.widgetChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .bind(detachSignal) { w ->
                    widgetComplete?.onComplete()
                    pickerContainer.removeAllViews()
                    widgetComplete = CompletableSubject.create()
                    val name: String = w.javaClass.name
                    var pickerView: PickerView? = pickerViews[name]
                    if (pickerView != null) {
                        addPickerView(pickerView, name, widgetComplete!!)
                    } else {
                        // On a cache miss, a new view is built and then stored by `addPickerView`,
                        // so the next widget of this class reuses it.
                        val pickerViewFactory = PickerViewFactory(context)
                        pickerView = pickerViewFactory.create(w)
                        addPickerView(pickerView, name, widgetComplete!!)
                        this@PickerContainerView.invalidate()
                    }
                }

            // Every height change, including the initial value, resizes the inner layout, not this
            // container itself.
            heightChanges.bind(detachSignal) { height ->
                containerLayout.layoutParams.height = height
                containerLayout.requestLayout()
            }

            // Makes the selected tab bold and sets it to the accent color, and resets every other
            // tab to normal weight and the inactive color.
            tabEvents().bind(detachSignal) { tabType: TabType ->
                tabMap.keys.forEach { type ->
                    val view = tabMap[type]

                    val isActive = type == tabType

                    view?.setTypeface(null, if (isActive) Typeface.BOLD else Typeface.NORMAL)
                    if (view != null) {
                        DimenUtil.setTextColorRes(view, if (isActive) accentColor else inactiveColor)
                    }
                }
            }
        }
    }

}
