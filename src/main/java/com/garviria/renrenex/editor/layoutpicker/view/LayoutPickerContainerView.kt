/*
 * Shows a tabbed layout picker panel whose body is a sub-view chosen by the bound picker model's
 * current state. bind casts the widget to TabPickerContainer and routes tab and done clicks into
 * its subjects. It then swaps a sub-view into pickerContainer for each state, reusing views cached
 * by state class name. Every subscription made in bind lives until unbind completes
 * lifecycleSubject. The drag bar state is held here, copied into whichever sub-view is current,
 * and toggles an input blocker while the bar is neither expanded nor collapsed.
 */
package com.garviria.renrenex.editor.layoutpicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnPreDraw
import app.widgetfactory.WidgetViewFactory
import collage.CollageScrap
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerFonts
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType.Auto
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType.CanvasSize
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType.Grid
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutType.Template
import com.garviria.renrenex.editor.layoutpicker.domain.TabPickerContainer
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.subscribeWhile
import com.garviria.widget.view.dragbar.DragBarView
import com.garviria.widget.view.dragbar.DragState
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject
import progress.DragBarHost
import progress.LayoutPickerSubView

class LayoutPickerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : ConstraintLayout(context, attrs, defaultStyle), DragBarHost {

    /**
     * Each lazy lookup first runs after the inflate call in init, so these ids resolve against the
     * inflated layout.
     */
    private val containerLayout by lazy { findViewById<ViewGroup>(LayoutPickerIds.containerLayout) }
    private val progressBar by lazy { findViewById<View>(LayoutPickerIds.progressBar) }
    private val pickerContainer by lazy { findViewById<ViewGroup>(LayoutPickerIds.pickerContainer) }
    private val btnDone by lazy { findViewById<View>(LayoutPickerIds.btnDone) }
    private val tabTemplate by lazy { findViewById<TextView>(LayoutPickerIds.tabTemplate) }
    private val tabSize by lazy { findViewById<TextView>(LayoutPickerIds.tabSize) }
    private val tabGrid by lazy { findViewById<TextView>(LayoutPickerIds.tabGrid) }
    private val tabAuto by lazy { findViewById<TextView>(LayoutPickerIds.tabAuto) }
    private val templateBadge by lazy { findViewById<View>(LayoutPickerIds.templateBadge) }
    private val dragBar by lazy { findViewById<DragBarView>(LayoutPickerIds.dragBar) }

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    private val tabMap by lazy {
        // linkedMapOf keeps insertion order, so the tab observer restyles tabs in the order Auto,
        // Template, Grid, CanvasSize.
        linkedMapOf(
            Auto to tabAuto,
            Template to tabTemplate,
            Grid to tabGrid,
            CanvasSize to tabSize
        )
    }

    /**
     * Holds the sub-view most recently added by addLayoutView; it is empty until the first state
     * arrives, which is why setDragBarState checks hasValue.
     */
    private val currentView = ValueSubject<LayoutPickerSubView>()
    /**
     * Keyed by the state's fully qualified class name, so every state of the same class shares one
     * sub-view instance.
     */
    private var layoutViews: MutableMap<String, LayoutPickerSubView> = mutableMapOf()
    /**
     * Completed once in unbind; a CompletableSubject cannot complete again, and every
     * subscribeWhile or observeWhile call in bind is tied to it.
     */
    private val lifecycleSubject = CompletableSubject.create()
    private val selectedTextColor = LayoutPickerSizes.selectedTabTextColor
    private val normalTextColor = LayoutPickerSizes.normalTabTextColor
    private val regularTypeface = ResourcesCompat.getFont(context, LayoutPickerFonts.regularFont)
    private val selectedTypeface = ResourcesCompat.getFont(context, LayoutPickerFonts.selectedFont)
    /**
     * Starts at 0 and is replaced in init by the bar height plus the sub-picker height;
     * heightChanges exposes it.
     */
    private val heightSubject = ValueSubject(0)

    private lateinit var pickerModel: TabPickerContainer
    /**
     * Replaced on every state emission after the previous instance is completed; the isInitialized
     * check covers the first emission.
     */
    private lateinit var completionSubject: CompletableSubject

    /**
     * Copied into each sub-view when it is added, so a cached view shown again gets the latest
     * drag state.
     */
    private var dragBarState: DragState = DragState.Collapsed

    // ------------------------------------------------------------------------
    // Initializations
    // ------------------------------------------------------------------------

    init {
        inflate(context, LayoutPickerLayouts.layoutPickerContainer, this)

        // Listeners that return true consume every touch, so touches on the panel or drag bar do
        // not reach views behind it.
        containerLayout.setOnTouchListener { _, _ -> true }
        dragBar.setOnTouchListener { _, _ -> true }
        val pickerBarHeight = resources.getDimensionPixelSize(LayoutPickerDimens.pickerBarHeight)
        val subPickerHeight = 240.dpToPx()
        // For example, a 56px bar with 240dp converted to 720px gives a starting height of 776.
        setPickerHeights(pickerBarHeight, subPickerHeight)
        // Runs once before the first draw. By then heightSubject holds the summed height, which
        // becomes the drag bar's minimum, and the maximum is the screen height less 22dp.
        doOnPreDraw {
            val height = ScreenUtils.getScreenHeight() - 22.dpToPx()
            dragBar.setHeightRange(heightSubject.value, height)
        }

        val showBadge = ConfigPrefs.isTemplateBadgeShown(context)
        templateBadge.visibility = if (showBadge) View.VISIBLE else View.GONE
    }

    private fun setPickerHeights(pickerBarHeight: Int, subPickerHeight: Int) {
        heightSubject.setValue(pickerBarHeight + subPickerHeight)
    }

    /**
     * Acts only for the Template tab and only while the preference is true, so the badge stays
     * hidden on later launches.
     */
    private fun dismissTemplateBadge(tab: LayoutType) {
        if (tab == Template) {
            if (ConfigPrefs.isTemplateBadgeShown(context)) {
                ConfigPrefs.setTemplateBadgeShown(context, false)
                templateBadge.visibility = View.GONE
            }
        }
    }

    private fun addLayoutView(view: LayoutPickerSubView, name: String) {
        // currentView is set before the view is attached, so the following lines and
        // setDragBarState use the new view.
        currentView.setValue(view)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_CONSTRAINT
        ).apply {
            topToTop = pickerContainer.id
            bottomToBottom = pickerContainer.id
            startToStart = pickerContainer.id
            endToEnd = pickerContainer.id
        }
        // The cast requires every sub-view to be a ConstraintLayout; any other type throws
        // ClassCastException here.
        pickerContainer.addView(currentView.value as ConstraintLayout, params)
        layoutViews[name] = currentView.value
        view.dragBarState = dragBarState
    }

    private fun updateInputBlocking(state: DragState) {
        findViewById<View>(LayoutPickerIds.inputBlocker).apply {
            logDebug(
                TAG,
                msg = "input blocking - drag bar state: ${state::class.java.simpleName}"
            )
            // The blocker is visible only in intermediate drag states, so content cannot be
            // touched while the bar is moving.
            visibility =
                if (state == DragState.Expanded || state == DragState.Collapsed) GONE else VISIBLE
        }
    }

    // ------------------------------------------------------------------------
    // Public Functions
    // ------------------------------------------------------------------------

    override fun unbind() {
        dragBar.setOnTouchListener(null)
        // Each cached sub-view is released before the cache is cleared, so the next state after
        // this builds a fresh view.
        layoutViews.forEach { it.value.release() }
        layoutViews.clear()
        lifecycleSubject.onComplete()
    }

    override fun bind(widget: CollageScrap) {
        // Throws ClassCastException if the widget is not a TabPickerContainer; the lateinit field
        // is assigned but not read again here.
        pickerModel = widget as TabPickerContainer
        dragBar.bindWidget(widget.dragBar)
        // Clicks only set tabSubject; the highlighting is applied by the tabSubject observer at
        // the end of bind.
        RxView.clicks(tabGrid).subscribeWhile(lifecycleSubject) { widget.tabSubject.setValue(Grid) }
        RxView.clicks(tabTemplate)
            .subscribeWhile(lifecycleSubject) { widget.tabSubject.setValue(Template) }
        RxView.clicks(tabSize)
            .subscribeWhile(lifecycleSubject) { widget.tabSubject.setValue(CanvasSize) }
        RxView.clicks(tabAuto)
            .subscribeWhile(lifecycleSubject) { widget.tabSubject.setValue(Auto) }
        RxView.clicks(btnDone)
            .subscribeWhile(lifecycleSubject) { widget.refreshSubject.onNext(Unit) }

        // Emissions are moved to the main thread because the handler changes views.
        widget.state.asObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWhile(lifecycleSubject) {

                progressBar?.visibility = View.GONE
                // Detaches the previous sub-view, but it stays in layoutViews and is reattached if
                // its state class comes back.
                pickerContainer.removeAllViews()
                if (::completionSubject.isInitialized) {
                    completionSubject.onComplete()
                }
                completionSubject = CompletableSubject.create()

                val name = it::class.java.name
                // A cache hit reattaches the stored view and returns early, skipping the factory.
                val cachedView = layoutViews[name]
                if (cachedView != null) {
                    addLayoutView(cachedView, name)
                    return@subscribeWhile
                }
                val viewFactory = WidgetViewFactory(context)
                val viewFromFactory =
                    viewFactory.createWidgetView(it)

                // If the factory returns null, the container stays empty and currentView still
                // points at the previous sub-view.
                viewFromFactory?.also { stateView ->
                    addLayoutView(stateView, name)
                    invalidate()
                }
            }
        // Every emission restyles all four tabs: the matching tab gets the selected typeface and
        // color, and the others get the regular ones.
        widget.tabSubject
            .observeWhile(lifecycleSubject) { tab ->
                tabMap.keys.forEach {
                    val view = tabMap[it]
                    val highlight = it == tab
                    val typeFace = if (highlight) selectedTypeface else regularTypeface
                    view?.typeface = typeFace
                    view?.setTextColorRes(if (highlight) selectedTextColor else normalTextColor)
                }
                dismissTemplateBadge(tab)
            }
    }

    override fun reset() {}

    override fun heightChanges(): Observable<Int> {
        return heightSubject.asObservable()
    }

    fun getDragBarState(): DragState = dragBarState

    override fun getDragBarView(): DragBarView = dragBar

    /**
     * The state is stored for sub-views added later, forwarded to the current sub-view if there is
     * one, and then the input blocker is updated.
     */
    override fun setDragBarState(value: DragState) {
        dragBarState = value
        if (currentView.hasValue()) {
            currentView.value.dragBarState = value
        }
        updateInputBlocking(value)
    }

    companion object {
        /**
         * Log tag passed to logDebug in updateInputBlocking.
         */
        private val TAG = checkTag("LayoutPicker")
    }
}
