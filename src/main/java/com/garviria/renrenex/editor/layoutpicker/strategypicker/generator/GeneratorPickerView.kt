/*
 * Footer view listing generators for a bound GeneratorPickerWidget. bind copies the widget's
 * options into the adapter, follows the widget's pickerHeightSubject to move the highlighted row
 * and scroll to it, and shows the widget's error messages as toasts. Adapter clicks go back to the
 * widget through selectGenerator. detach drops the widget and completes the subject that ends
 * those subscriptions, then creates a new one so a later bind can subscribe again.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.generator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layoutpicker.GeneratorUiModel
import app.layoutpicker.databinding.PickerFooterBinding
import collage.CollageScrap
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.scrollWhenPreDraw
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import com.jakewharton.rxrelay2.BehaviorRelay
import com.garviria.widget.picker.PickerView
import ui.LinearSpacingItemDecoration

class GeneratorPickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PickerView {

  private var binding: PickerFooterBinding
  private val recyclerView: RecyclerView
  private val adapter = GeneratorAdapter()
  /**
   * Replaced on each detach; a completed subject would end any new subscription at once.
   */
  private var detachSubject = CompletableSubject.create()
  private var pickerHeightSubject: BehaviorRelay<Int>
  private lateinit var generatorOptions: List<GeneratorUiModel>
  private var pickerWidget: GeneratorPickerWidget? = null
  private var selectedIndex: Int = 0

  init {
    binding = PickerFooterBinding.inflate(LayoutInflater.from(getContext()), this, true)
    recyclerView = binding.list
    // Seeded with the height resource, so pickerHeight emits a value on subscription.
    pickerHeightSubject = BehaviorRelay.createDefault(
        resources.getDimensionPixelSize(LayoutPickerDimens.generatorPickerHeight)
    )

    recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    // Adds 32 dp between items along the horizontal list.
    recyclerView.addItemDecoration(LinearSpacingItemDecoration(32.dpToPx(), 0))
    recyclerView.adapter = adapter
    // Clicks do nothing while no widget is bound, since pickerWidget is null then.
    adapter.onSelect = this::emitGenerator
  }

  private fun emitGenerator(generator: GeneratorUiModel) {
    pickerWidget?.selectGenerator(generator)
  }

  private fun setData(generatorOption: List<GeneratorUiModel>) {
    // Replaces whatever the adapter's list already holds.
    adapter.generators.clear()
    adapter.generators.addAll(generatorOption)
    adapter.notifyDataSetChanged()
  }

  override fun detach() {
    pickerWidget = null
    detachSubject.onComplete()
    detachSubject = CompletableSubject.create()
  }

  override fun reset() {
  }

  override fun bind(widget: CollageScrap) {
    // Throws ClassCastException if given any other CollageScrap type.
    pickerWidget = widget as GeneratorPickerWidget
    generatorOptions = widget.generatorOptions
    setData(generatorOptions)
    // Each distinct value from this relay is used as the row index to highlight; a repeated value
    // is skipped, so no duplicate notify or scroll occurs.
    widget.pickerHeightSubject.distinctUntilChanged()
        .subscribeUntil(detachSubject) {
          adapter.setSelectedPosition(it)
          selectedIndex = it
          // Scrolls once the list is about to draw, so the scroll applies after the new data is
          // laid out.
          recyclerView.scrollWhenPreDraw(selectedIndex)
        }
    widget.errorSubject.subscribeIoObserveMainObservable()
        .subscribeUntil(detachSubject) { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
  }


  override val pickerHeight: Observable<Int>
    get() = pickerHeightSubject
}
