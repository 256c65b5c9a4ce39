/*
 * A horizontal picker view that lists a DecoratorWidget's decorators and relays taps back to it.
 * bind stores the widget, loads its decorator list into the adapter and subscribes to its
 * pickerHeight relay until unbind completes the detached signal. unbind drops the widget and swaps
 * in a fresh signal, so the view can be bound again. Taps go from the adapter to onDecoratorClick
 * and then to the bound widget's select.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.decorator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.layoutpicker.DecoratorUiModel
import app.layoutpicker.databinding.PickerFooterBinding
import collage.CollageScrap
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.scrollWhenPreDraw
import com.garviria.util.rxutil.subscribeUntil
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import com.garviria.widget.picker.PickerView
import ui.LinearSpacingItemDecoration

class DecoratorPickerView : ConstraintLayout, PickerView {
    private var widget: DecoratorWidget? = null
    private lateinit var decoratorOptions: List<DecoratorUiModel>
    /**
     * Inflated with attachToRoot true straight into this layout; property initializers run before
     * the constructor body, so binding.list exists when the constructor configures it.
     */
    private val binding = PickerFooterBinding.inflate(LayoutInflater.from(context), this, true)
    private var selectedIndex: Int = 0

    private val adapter = DecoratorAdapter()
    private val recyclerView = binding.list
    private var detached = CompletableSubject.create()
    /**
     * Seeded with the decorator picker height from dimension resources, so subscribers get a value
     * at once.
     */
    private val pickerHeightRelay = BehaviorRelay.createDefault(resources.getDimensionPixelSize(LayoutPickerDimens.decoratorPickerHeight))
    override val pickerHeight: Observable<Int> = pickerHeightRelay

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Adds 32 dp of spacing along the horizontal axis and none across it.
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(32.dpToPx(), 0))
        recyclerView.adapter = adapter
        adapter.setOnItemClick { onDecoratorClick(it) }
    }

    private fun onDecoratorClick(decorator: DecoratorUiModel) {
        // The widget is null after unbind, so taps in that state do nothing.
        widget?.select(decorator)
    }

    override fun onShown() {
    }

    /**
     * Replaces whatever the adapter already holds.
     */
    private fun setData(decoratorOption: List<DecoratorUiModel>) {
        adapter.decorators.clear()
        adapter.decorators.addAll(decoratorOption)
        adapter.notifyDataSetChanged()
    }

    override fun unbind() {
        widget = null
        detached.onComplete()
        // A completed subject cannot be reused, so a new one is needed for the next bind's
        // subscription.
        detached = CompletableSubject.create()
    }

    override fun bind(widget: CollageScrap) {
        // Throws ClassCastException for any other CollageScrap; the smart cast lets the lines
        // below use DecoratorWidget members.
        widget as DecoratorWidget
        this.widget = widget
        decoratorOptions = widget.decorators
        setData(decoratorOptions)
        // Highlight the index pushed by the widget and scroll it into view
        widget.pickerHeight.distinctUntilChanged().subscribeUntil(
            detached,
            onNext = {
                adapter.setSelectedPosition(it)
                selectedIndex = it
                recyclerView.scrollWhenPreDraw(selectedIndex)
            }
        )
    }
}
