/*
 * Shows color options in a grid and keeps the selection in step with a text picker presenter in
 * both directions. Construction inflates the list layout and sets up the grid adapter. bind() then
 * subscribes to the presenter's options, selected-index and color-index streams, and sends adapter
 * clicks back to the presenter. Every one of those subscriptions lasts until release() completes
 * the destroy signal, so bind() must come after construction.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager

import textpicker.binding.RecyclerListBinding

import collage.CollageScrap

import textpicker.options.MagicColorOption

import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.textpicker.widget.TextPickerPresenter
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.combineLatestFirst
import com.garviria.util.rxutil.observeOnMain
import com.garviria.util.rxutil.subscribeN
import com.garviria.widget.recyclerview.ItemInsetsDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject

import option.Option

import com.garviria.widget.picker.PickerView

class ColorPickerView : FrameLayout, PickerView {

    /**
     * Completed in release(). Every subscription made in bind() ends when it completes.
     */
    private val destroySignal = CompletableSubject.create()

    private lateinit var textColorAdapter: FontSelectorAdapter

    /**
     * Seeded with the preview item size in pixels and exposed through observeHeight().
     */
    private val selectedColorRelay =
        ValueSubject(this.resources.getDimensionPixelSize(R.dimen.text_panel_preview_item_size))

    private lateinit var selectedWidget: TextPickerPresenter

    /**
     * The binding is inflated and attached when properties are initialized, which happens before
     * the constructor body calls setupRecyclerView, so binding.recyclerView already exists there.
     */
    private val binding = RecyclerListBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        textColorAdapter = FontSelectorAdapter(ElroDor.newResourcerManager())
        binding.recyclerView.apply {
            // The grid has six options per row, and the item decoration below adds the spacing
            // between cells.
            layoutManager = GridLayoutManager(context, 6)
            adapter = textColorAdapter
            addItemDecoration(
                ItemInsetsDecoration(
                    resources.getDimensionPixelSize(R.dimen.text_panel_preview_list_spacing)
                )
            )
        }
    }

    /**
     * Replaces the adapter's whole list and redraws every item, because the old and new lists are
     * not compared.
     */
    private fun setOptions(options: List<Option>) {
        textColorAdapter.apply {
            items.clear()
            items.addAll(options)
            notifyDataSetChanged()
        }
    }

    /**
     * An index of -1 means no option is selected.
     */
    private fun isNoneIndex(index: Int) = index == -1

    override fun release() {
        destroySignal.onComplete()
    }

    override fun bind(widget: CollageScrap) {
        // The cast throws if bind receives a scrap that is not a TextPickerPresenter.
        selectedWidget = widget as TextPickerPresenter

        widget.optionsSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribeN(destroySignal) { options ->
                setOptions(options)
            }

        textColorAdapter.selectionRelay.subscribeN(destroySignal) { index ->
            widget.indexSubject.accept(index)
        }

        widget.selectedIndexSubject.subscribeN(
            destroySignal
        ) { selectedIndex ->
            textColorAdapter.selectedPosition = selectedIndex

            // When nothing is selected, the list scrolls back to its first item.
            if (isNoneIndex(selectedIndex)) {
                binding.recyclerView.scrollToPosition(0)
            }
        }

        // Options are mapped to true because only their arrival matters; the value that comes
        // through is the color index.
        widget.colorIndexSubject
            .combineLatestFirst(widget.optionsSubject.map { true })
            .observeOnMain()
            .subscribeN(destroySignal) { selected ->
                val option = widget.optionsSubject.value!![0] as? MagicColorOption ?: return@subscribeN
                option.index = selected
                // Only position 0 is rebound, so a color index of 3 redraws that single cell and
                // not the whole grid.
                textColorAdapter.notifyItemChanged(0)
            }
    }

    /**
     * Subscriptions stay active here; only release() ends them.
     */
    override fun unbind() {
    }

    /**
     * Emits the preview item size read at construction, and nothing in this view pushes a later
     * value.
     */
    override fun observeHeight() = selectedColorRelay.asObservable()
}
