/*
 * Shows the canvas size choices twice, in a horizontal list and a two-column grid, and switches or
 * blends between them as the drag bar state changes. bindWidget casts the widget to
 * CanvasSizePicker and copies its canvasSizes into both adapters. It then follows the picker's
 * selected index, highlighting that item in both lists and centring it in the horizontal one. A
 * selection in either adapter goes back to the picker through emitCanvasSize. release drops the
 * picker and completes the subject that ends the index subscription.
 */
package com.garviria.renrenex.editor.layoutpicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.domain.CanvasSizePicker
import com.garviria.renrenex.editor.layoutpicker.view.canvas.CanvasSizeAdapter
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.fadeIn
import com.garviria.util.android.ext.fadeOut
import com.garviria.util.android.ext.scrollToCenter
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.widget.view.dragbar.DragState
import io.reactivex.subjects.CompletableSubject
import ui.GridSpacingItemDecoration
import ui.LinearSpacingItemDecoration
import ui.fade.ViewFader
import progress.LayoutPickerSubView
import collage.CollageScrap

class CanvasSizePickerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
        LayoutPickerSubView {

    private val horizontalRecycler: RecyclerView
    private val gridRecycler: RecyclerView
    private val horizontalAdapter: CanvasSizeAdapter
    private val gridAdapter: CanvasSizeAdapter
    private var picker: CanvasSizePicker? = null
    /**
     * Set only in bindWidget; reading it earlier would throw.
     */
    private lateinit var layoutSizeOptions: List<CanvasSize>
    /**
     * The last index from the picker, 0 until the first emission. The drag state handler uses it
     * to centre the list that becomes visible.
     */
    private var selectedSize = 0

    private val completion = CompletableSubject.create()

    override var dragBarState: DragState = DragState.Collapsed
        set(value) {
            field = value

            // Same mapping as the layout picker. FullPicker and Rest fade, Moving cross-fades by
            // percent, Expanded and Collapsed switch instantly and centre the selection, and
            // Dismissed does nothing.
            if (value == DragState.FullPicker) {
                horizontalRecycler.fadeOut()
                gridRecycler.fadeIn()
            } else if (value == DragState.Rest) {
                gridRecycler.fadeOut()
                horizontalRecycler.fadeIn()
            } else if (value is DragState.Moving) {
                ViewFader.crossFade(horizontalRecycler, gridRecycler, value.percent)
            } else if (value == DragState.Expanded) {
                horizontalRecycler.visibility = View.GONE
                gridRecycler.visibility = View.VISIBLE
                scrollToCenter(gridRecycler, selectedSize)
            } else if (value == DragState.Collapsed) {
                horizontalRecycler.visibility = View.VISIBLE
                gridRecycler.visibility = View.GONE
                scrollToCenter(horizontalRecycler, selectedSize)
            } else if (value == DragState.Dismissed) {

            }
        }

    init {
        inflate(context, LayoutPickerLayouts.viewCanvasSizePicker, this)

        horizontalRecycler = findViewById(LayoutPickerIds.recyclerCanvasSizeHorizontal)
        gridRecycler = findViewById(LayoutPickerIds.recyclerCanvasSizeGrid)

        horizontalAdapter = CanvasSizeAdapter(false)
        gridAdapter = CanvasSizeAdapter(true)

        horizontalRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Spacing values are given in dp and converted to pixels; the grid gets matching treatment
        // for its two columns.
        horizontalRecycler.addItemDecoration(LinearSpacingItemDecoration(32.dpToPx(), 0))
        horizontalRecycler.adapter = horizontalAdapter

        gridRecycler.layoutManager = GridLayoutManager(context, 2)
        gridRecycler.adapter = gridAdapter
        gridRecycler.addItemDecoration(GridSpacingItemDecoration(2, 10.dpToPx(), true))

        // Both adapters report selections through the same path to the picker.
        horizontalAdapter.onItemSelected = { notifyListener(it) }
        gridAdapter.onItemSelected = { notifyListener(it) }
    }

    /**
     * Centres the item at [position]; the item size is read from the first laid-out child, along
     * the list's orientation.
     */
    private fun scrollToCenter(recyclerView: RecyclerView, position: Int) {
        // With no laid-out children the item is null, and an item size of 0 is passed.
        val item = recyclerView.getChildAt(0)
        // GridLayoutManager extends LinearLayoutManager, so the grid counts as vertical and uses
        // height. Any other manager is treated as horizontal and uses width.
        val vertical = (recyclerView.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        recyclerView.scrollToCenter(position, (if (vertical) item?.height else item?.width) ?: 0)
    }

    private fun notifyListener(canvasSize: CanvasSize) {
        // Does nothing after release or before bindWidget, since picker is null then.
        picker?.emitCanvasSize(canvasSize)
    }

    private fun setData(sizeOption: List<CanvasSize>) {
        // Appends to each adapter's items, then redraws the whole list with notifyDataSetChanged.
        horizontalAdapter.items.addAll(sizeOption)
        horizontalAdapter.notifyDataSetChanged()
        gridAdapter.items.addAll(sizeOption)
        gridAdapter.notifyDataSetChanged()
    }

    override fun release() {
        // Clearing the picker stops later taps from reaching it.
        picker = null
        completion.onComplete()
    }

    override fun bindWidget(widget: CollageScrap) {
        // Throws ClassCastException for any CollageScrap that is not a CanvasSizePicker.
        val picker = widget as CanvasSizePicker
        this.picker = picker

        layoutSizeOptions = picker.canvasSizes
        setData(layoutSizeOptions)

        // Repeated indices are skipped, so an emission sequence of 3, 3, 5 updates the lists for 3
        // and then 5.
        picker.selectedIndex()
            .distinctUntilChanged()
            .subscribeUntil(completion) { selected ->
                horizontalAdapter.selectPosition(selected)
                gridAdapter.selectPosition(selected)
                selectedSize = selected
                // Only the horizontal list is centred here; the grid is centred when the state
                // becomes Expanded.
                scrollToCenter(horizontalRecycler, selectedSize)
            }
    }
}
