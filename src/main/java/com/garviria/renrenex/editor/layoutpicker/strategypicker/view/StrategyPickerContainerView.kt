/*
 * A ConstraintLayout that shows a tab bar, a done button and one child picker view chosen by the
 * bound state. bind casts the scrap to PickerState and sends tab and done clicks into its tabState
 * and actionSubject. Each time the state emits, bind swaps in the child view for that state,
 * caching children by the class name of the emitted object. Tab emissions restyle the three tab
 * labels. Every subscription is tied to detachSignal, which clearChildren completes; a completed
 * CompletableSubject stays completed, so later bind calls reuse an already finished signal.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes
import com.garviria.renrenex.editor.layoutpicker.strategypicker.PickerState
import com.garviria.renrenex.editor.layoutpicker.strategypicker.Tab
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.subscribeUntil
import collage.CollageScrap
import app.layoutpicker2.PickerViewFactory
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject
import com.garviria.widget.picker.PickerView

class StrategyPickerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PickerView {

    /**
     * Set only by bind.
     */
    private var widget: PickerState? = null
    /**
     * Completed and replaced on every state emission, before the next child is added.
     */
    private var selectionSubject: CompletableSubject? = null

    private val containerLayout: ViewGroup by lazy {
        findViewById(LayoutPickerIds.containerLayout)
    }

    private val pickerContainer: ViewGroup by lazy {
        findViewById(LayoutPickerIds.pickerContainer)
    }

    private val btnDone: View by lazy {
        findViewById(LayoutPickerIds.btnDone)
    }

    private val tabGenerator: TextView by lazy {
        findViewById(LayoutPickerIds.tabGenerator)
    }

    private val tabDecorator: TextView by lazy {
        findViewById(LayoutPickerIds.tabDecorator)
    }

    private val tabSettings: TextView by lazy {
        findViewById(LayoutPickerIds.tabSettings)
    }

    /**
     * Holds the child that is currently shown; dispatchBack forwards to it.
     */
    private val childSelectionSubject = ValueSubject<PickerView>()
    /**
     * Cache keyed by the emitted state's class name; it survives state emissions and is emptied
     * only by clearChildren.
     */
    private val childViews: MutableMap<String, PickerView> = mutableMapOf()

    /**
     * Insertion order is Settings, Decorator, Generator, so restyling visits the labels in that
     * order.
     */
    private val tabMap by lazy {
        linkedMapOf<Tab, TextView>(
            Tab.Settings to tabSettings,
            Tab.Decorator to tabDecorator,
            Tab.Generator to tabGenerator
        )
    }

    private val detachSignal: CompletableSubject = CompletableSubject.create()
    private val selectedColor = LayoutPickerSizes.selectedColor
    private val unselectedColor = LayoutPickerSizes.unselectedColor
    private val regularTypeface = ResourcesCompat.getFont(context, LayoutPickerIds.firstResId)
    private val boldTypeface = ResourcesCompat.getFont(context, LayoutPickerIds.secondResId)

    private val tabHeight = resources.getDimensionPixelSize(LayoutPickerDimens.tabHeight)
    private val tabSpacing = resources.getDimensionPixelSize(LayoutPickerDimens.tabSpacing)
    /**
     * Starts at tabHeight plus tabSpacing, for example 48 + 8 = 56 px, and addChildView resets it
     * to the same sum.
     */
    private val heightSubject = ValueSubject<Int>(tabHeight + tabSpacing)

    init {
        // Must run before containerLayout is first read, because the lazy delegate calls
        // findViewById once and caches the result.
        View.inflate(context, LayoutPickerLayouts.strategyPickerContainer, this)

        // Consume all touches on the container
        containerLayout.setOnTouchListener { _, _ -> true }
    }

    /**
     * Marks the view as current, then adds it with full width and height 0 constrained top and
     * bottom, so it fills pickerContainer vertically; a view that is not a ConstraintLayout fails
     * the cast below.
     */
    private fun addChildView(view: PickerView, name: String) {
        childSelectionSubject.value = view
        heightSubject.value = tabHeight + tabSpacing

        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            0
        ).also {
            it.topToTop = pickerContainer.id
            it.bottomToBottom = pickerContainer.id
            it.startToStart = pickerContainer.id
        }
        pickerContainer.addView(childSelectionSubject.value as ConstraintLayout, params)
        childViews[name] = childSelectionSubject.value
    }

    override fun clearChildren() {
        // Clears each cached child before the cache itself is emptied.
        childViews.forEach { (_, v) -> v.clearChildren() }
        childViews.clear()
        detachSignal.onComplete()
    }

    override fun bind(widget: CollageScrap) {
        // Smart-casts the parameter; any other CollageScrap throws ClassCastException here.
        widget as PickerState
        this.widget = widget

        RxView.clicks(tabDecorator)
            .subscribeUntil(detachSignal) { widget.tabState.value = Tab.Decorator }

        RxView.clicks(tabGenerator)
            .subscribeUntil(detachSignal) { widget.tabState.value = Tab.Generator }

        RxView.clicks(tabSettings)
            .subscribeUntil(detachSignal) { widget.tabState.value = Tab.Settings }

        RxView.clicks(btnDone).subscribeUntil(detachSignal) { widget.actionSubject.onNext(Unit) }

        // Views are changed here, so emissions are moved to the main thread first.
        widget.state.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribeUntil(detachSignal) { layout ->
            selectionSubject?.onComplete()
            // Detaches the previous child, so a cached one can be added again without "already has
            // a parent".
            pickerContainer.removeAllViews()
            selectionSubject = CompletableSubject.create()

            // Reuse the cached picker view for this state type, otherwise create a new one
            val name = layout::class.java.name
            // Two emissions of the same state class reuse one view; a different class builds a new
            // view through PickerViewFactory.
            if (childViews.contains(name)) {
                addChildView(childViews.getValue(name), name)
            } else {
                val factory = PickerViewFactory(context)
                val view = factory.createPickerView(layout)
                addChildView(view, name)
                invalidate()
            }
        }

        widget.tabState.subscribeWhile(detachSignal) { tab ->
            tabMap.keys.forEach { key ->
                val view = tabMap[key]
                // The selected tab gets bold type and the selected colour; every other tab is
                // reset to regular.
                view?.typeface = if (key == tab) boldTypeface else regularTypeface
                view?.setTextColorRes(if (key == tab) selectedColor else unselectedColor)
            }
        }
    }

    override fun dispatchBack() {
        // Returns if no child has been shown yet.
        val current = childSelectionSubject.valueOrNull ?: return
        // Keeps the call from recursing back into this container.
        if (current == this) return

        current.dispatchBack()
    }

    override fun observeHeight(): Observable<Int> = heightSubject.asObservable()
}
