/*
 * Shows the same layout options in two lists, a horizontal strip and a two-column staggered grid,
 * and switches or blends between them as the drag bar state changes. bindWidget casts the widget
 * to FastModeLayoutPickerModel. It then pushes the model's option list into both adapters and
 * mirrors its busy and empty flags onto the preview and header views. These subscriptions run on
 * the main thread until release completes the shared subject. A tap in either list goes through
 * one callback to selectCollage, and one scroll listener on both lists reports how far the user
 * has scrolled.
 */
package com.garviria.renrenex.editor.layoutpicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.domain.FastModeLayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.util.android.ext.fadeIn
import com.garviria.util.android.ext.fadeOut
import com.garviria.util.rxutil.observeMain
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.view.ScrollToCenterLayoutManager
import com.garviria.widget.view.dragbar.DragState
import io.reactivex.subjects.CompletableSubject
import app.layoutpicker.databinding.LayoutPickerMainBinding
import app.layoutpicker.viewholder.CollageOptionAdapter
import app.layoutpicker.viewholder.CollageOptionCompactAdapter
import app.util.runIfInRange
import collage.CollageScrap
import progress.LayoutPickerSubView
import ui.fade.ViewFader

class AutoPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    LayoutPickerSubView {

    private val binding: LayoutPickerMainBinding

    private val horizontalAdapter: CollageOptionAdapter
    private val verticalAdapter: CollageOptionCompactAdapter
    /**
     * Null until bindWidget; the safe calls make taps, scroll reports and drag-state scrolling do
     * nothing before then.
     */
    private var widget: FastModeLayoutPickerModel? = null

    /**
     * Stop signal for every subscription made in bindWidget; release completes it.
     */
    private val completion = CompletableSubject.create()

    /**
     * One callback is shared by both adapters, so a tap in either list selects the same way.
     */
    private val onOptionSelected: (LayoutOption) -> Unit = {
        widget?.selectCollage(it, true)
    }

    override var dragBarState: DragState = DragState.Collapsed
        set(value) {
            field = value

            // FullPicker and Rest fade between the lists, while Moving blends them by
            // value.percent. Expanded and Collapsed switch instantly and scroll to the current
            // selection, and Dismissed changes nothing.
            if (value == DragState.FullPicker) {
                binding.layoutList.fadeOut()
                binding.templateList.fadeIn()
            } else if (value == DragState.Rest) {
                binding.templateList.fadeOut()
                binding.layoutList.fadeIn()
            } else if (value is DragState.Moving) {
                ViewFader.crossFade(binding.layoutList, binding.templateList, value.percent)
            } else if (value == DragState.Expanded) {
                binding.layoutList.visibility = View.GONE
                binding.templateList.visibility = View.VISIBLE
                // Index -1 when no widget is bound and bound 0 when the list has no adapter are
                // the fallbacks handed to runIfInRange.
                runIfInRange(widget?.getSelectedIndex() ?: -1, 0, binding.templateList.adapter?.itemCount ?: 0) { index ->
                    binding.templateList.scrollToPosition(index)
                }
            } else if (value == DragState.Collapsed) {
                binding.layoutList.visibility = View.VISIBLE
                binding.templateList.visibility = View.GONE
                runIfInRange(widget?.getSelectedIndex() ?: -1, 0, binding.layoutList.adapter?.itemCount ?: 0) { index ->
                    binding.layoutList.scrollToPosition(index)
                }
            } else if (value == DragState.Dismissed) {

            }
        }

    // Once the user has dragged a list, reports the furthest visible position whenever scrolling stops
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // This flag is shared by both lists and is never cleared. After the first drag in either
        // list, every later idle state in either list reports.
        private var scrolling = false
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) scrolling = true
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolling) {
                val lastPosition = when (recyclerView.layoutManager) {
                    is LinearLayoutManager -> (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    is StaggeredGridLayoutManager -> {
                        // The staggered grid returns one last-visible position per span, two here,
                        // and the largest is taken; an empty array throws.
                        val lastPositions = (recyclerView.layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
                        lastPositions.maxOrNull() ?: throw NoSuchElementException()
                    }
                    else -> -2
                }

                // Turns the zero-based index into a count, so a last visible index of 7 reports 8.
                // When nothing is visible the linear manager returns -1, reporting 0. An unknown
                // layout manager gives -2, reporting -1.
                widget?.updateMaxPosition(lastPosition + 1)
            }
        }
    }

    init {
        // Inflating with this view as the root attaches the layout's children here, so the binding
        // can then bind to this view.
        inflate(context, LayoutPickerLayouts.viewAutoPicker, this)

        binding = LayoutPickerMainBinding.bind(this)

        // Each adapter gets a Glide request manager scoped to its own list view.
        val horizontalGlide = Glide.with(binding.layoutList)
        horizontalAdapter = CollageOptionAdapter(horizontalGlide, onOptionSelected)
        with(binding.layoutList) {
            adapter = horizontalAdapter
            layoutManager = ScrollToCenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addOnScrollListener(scrollListener)
        }
        val verticalGlide = Glide.with(binding.templateList)
        verticalAdapter = CollageOptionCompactAdapter(verticalGlide, onOptionSelected)
        with(binding.templateList) {
            adapter = verticalAdapter
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addOnScrollListener(scrollListener)
        }
    }

    override fun release() {
        // Completing first ends the model subscriptions before the scroll listeners are detached.
        completion.onComplete()

        with(binding) {
            layoutList.removeOnScrollListener(scrollListener)
            templateList.removeOnScrollListener(scrollListener)
        }
    }

    override fun bindWidget(widget: CollageScrap) {
        // Throws ClassCastException for any CollageScrap that is not a FastModeLayoutPickerModel.
        this.widget = widget as FastModeLayoutPickerModel

        widget.getOptionsWithSelectionState()
            .observeMain()
            .subscribeUntil(completion) { list ->
                horizontalAdapter.submitList(list)
                // Both adapters get the same list, so the strip and the grid always show identical
                // options and selection state.
                verticalAdapter.submitList(list)
            }

        widget.busyState
            .asObservable()
            .observeMain()
            .subscribeUntil(completion) {
                // The preview is shown only while the model reports busy.
                binding.preview.visibility = if (it) View.VISIBLE else View.GONE
            }

        widget.emptyState
            .observeMain()
            .subscribeUntil(completion) {
                // The header is shown only while the empty state is true.
                binding.header.root.visibility = if (it) View.VISIBLE else View.GONE
            }
    }
}
