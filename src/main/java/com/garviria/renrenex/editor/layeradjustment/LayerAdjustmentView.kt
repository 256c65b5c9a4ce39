/*
 * Binds the panel to its presenter through a list adapter and a touch callback. Row clicks and
 * long clicks go to the presenter, and a long click enters handle bar mode and starts a drag. Each
 * move reorders both the adapter and the presenter's layers, and a finished drag signals an
 * adjustment change. Subscriptions made in bind last until dismissal.
 */
package com.garviria.renrenex.editor.layeradjustment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.layeradjustment.model.ScrapLayer
import com.garviria.util.rxutil.Opt
import com.garviria.widget.picker.PickerView
import editorbinding.LayerAdjustmentPanelBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * The layer adjustment panel: the layers top to bottom, a tap selects one, a drag on a free
 * floating row's handle moves it, and the done button leaves the mode.
 */
class LayerAdjustmentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), PickerView {

    private val binding = LayerAdjustmentPanelBinding.inflate(LayoutInflater.from(context), this, true)
    private val disposables = CompositeDisposable()

    fun bind(widget: LayerAdjustmentPresenter, thumbnailProvider: LayerThumbnailProvider) {
        // Declared before the adapter because the adapter's long click listener needs it; it is
        // assigned right after, before any click can arrive.
        lateinit var touchHelper: LayerItemTouchCallback
        val adapter = LayerAdapter(object : LayerAdjustmentViewHolder.Listener {
            override fun onScrapLayerClick(scrapLayer: ScrapLayer) = widget.toggleLayerSelection(scrapLayer)

            override fun onStickerClick(stickerId: String) = widget.selectSticker(stickerId)

            override fun onScrapLayerLongClick(viewHolder: RecyclerView.ViewHolder) {
                widget.isHandleBarMode = true
                touchHelper.startDrag(viewHolder)
            }
        }, thumbnailProvider, widget.selectedLayerHolderSignal().asObservable().map { Opt(it.valueOrNull?.id) })
        touchHelper = LayerItemTouchCallback(object : LayerItemTouchCallback.LayerTouchListener {
            override fun onMove(oldPosition: Int, newPosition: Int) {
                // The adapter and the presenter swap the same two positions, which keeps the rows
                // and the layer model in step during a drag.
                adapter.moveItem(oldPosition, newPosition)
                widget.swapLayers(oldPosition, newPosition)
            }

            override fun onDragEnd() {
                widget.adjustmentChangedSignal().onNext(Unit)
            }
        })
        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.adapter = adapter
        touchHelper.attachToRecyclerView(binding.list)
        binding.header.firstImage.setOnClickListener { widget.emitChange() }

        // The presenters announce a new layer list through the panel state; moves made here are
        // already in the adapter.
        widget.panelStateSubjectSignal().subscribe { adapter.setLayers(widget.layersSignal().value) }.addTo(disposables)
        widget.positionSubjectSignal().subscribe { binding.list.scrollToPosition(it.layerIndex) }.addTo(disposables)
    }

    override fun onDismiss() {
        // clear disposes the panel's subscriptions but leaves the container usable for a later
        // bind.
        disposables.clear()
    }
}
