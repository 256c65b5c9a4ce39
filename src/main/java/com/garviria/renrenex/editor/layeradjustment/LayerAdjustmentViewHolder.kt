/*
 * Shows one row of a layer-adjustment list: a scrap layer's label and thumbnail plus a child view
 * for each sticker stuck to it, and forwards clicks and touch-downs to a Listener. bindScrapLayer
 * is the entry point. It stores the layer, cancels earlier work, styles the row, fills the main
 * view, rebuilds the sticker views and then subscribes to the highlighted-id stream. Thumbnail
 * loads and the highlight subscription share one CompositeDisposable, so a rebind or clearViews
 * drops the previous layer's pending work. Each sticker view carries its ScrapLayer as a view tag,
 * which the highlight pass reads back.
 */
package com.garviria.renrenex.editor.layeradjustment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import editorbinding.LayerAdjustmentItemBinding
import com.garviria.renrenex.editor.layeradjustment.model.ScrapLayer
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.debug.logException
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Suppresses the lint warning about the touch listener on trailing, which never calls
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class LayerAdjustmentViewHolder(
    parent: ViewGroup,
    private val listener: Listener,
    private val layerThumbnailProvider: LayerThumbnailProvider,
    private val highlightedScrapIdObservable: Observable<Opt<String>>
) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(LayerAdjustmentMixedRes.firstResId, parent, false)
    ) {
    /**
     * Stays null until the first bindScrapLayer; the click and touch listeners check it, so events
     * before binding do nothing.
     */
    var scrapLayer: ScrapLayer? = null
        private set

    private val binding = LayerAdjustmentItemBinding.bind(itemView.findViewById(LayerAdjustmentIds.scrapLayerView))
    private val disposables = CompositeDisposable()

    init {
        itemView.setOnClickListener {
            this.scrapLayer?.let { layer -> listener.onScrapLayerClick(layer) }
        }
        // Only ACTION_DOWN on a free-floating layer reports this holder to onScrapLayerLongClick;
        // returning false leaves the event unconsumed for other handlers.
        binding.trailing.setOnTouchListener { _, event ->
            scrapLayer?.let { layer ->
                if (layer.isFreeFloating and (event.action == MotionEvent.ACTION_DOWN)) {
                    listener.onScrapLayerLongClick(this)
                }
            }
            false
        }
    }

    private fun getTaggedScrapLayer(scrapLayerView: View): ScrapLayer? {
        // The as? cast yields null when the tag is missing or is not a ScrapLayer.
        return scrapLayerView.getTag(LayerAdjustmentIds.scrapLayerTag) as? ScrapLayer
    }

    fun bindScrapLayer(
        scrapLayer: ScrapLayer
    ) {
        this.scrapLayer = scrapLayer
        // Disposing before new subscriptions are added means a late thumbnail or highlight from
        // the previous layer cannot write into this recycled row.
        disposables.clear()
        updateHandleAndBackground()

        val scrapLayerView = itemView.findViewById<ViewGroup>(LayerAdjustmentIds.scrapLayerView)
        bindScrapLayerView(scrapLayerView, scrapLayer)

        rebuildStickerViews()

        subscribeHighlight()
    }

    private fun bindScrapLayerView(scrapLayerView: ViewGroup, scrapLayer: ScrapLayer) {
        val titleTextView = scrapLayerView.findViewById<TextView>(LayerAdjustmentIds.title)
        titleTextView.text = scrapLayer.getLabel(context = itemView.context)

        val thumbnail = scrapLayerView.findViewById<ImageView>(LayerAdjustmentIds.thumbnail)

        // TEXT layers get a fixed drawable. Background layers load the placeholder, and all others
        // load by id. A failed load is only logged, so the view keeps its previous image.
        if (scrapLayer.type == ScrapType.TEXT) {
            thumbnail.setImageDrawable(
                ContextCompat.getDrawable(itemView.context, LayerAdjustmentDrawableRes.drawableResId)
            )
        } else {
            Single.fromCallable {
                if (scrapLayer.isBackground) {
                    layerThumbnailProvider.getPlaceholderThumbnail()
                } else {
                    layerThumbnailProvider.getThumbnail(scrapLayer.id)
                }
            }
                .subscribeIoObserveMainSingle()
                .subscribe({
                    thumbnail.setImageBitmap(it)
                }, {
                    it.logException()
                }).addTo(disposables)
        }
    }

    private fun subscribeHighlight() {
        // Background layers never subscribe, so the stream updates neither their indicator nor
        // their sticker backgrounds.
        if (scrapLayer?.isBackground == true) {
            return
        }

        highlightedScrapIdObservable
            .observeMainObservable()
            .subscribe { highlightScrapIdOpt ->
                val scrapLayer = scrapLayer ?: return@subscribe

                scrapLayer.id.let { scrapId ->
                    val isThisHighlighted = scrapId == highlightScrapIdOpt.valueOrNull
                    itemView.findViewById<View>(LayerAdjustmentIds.highlightIndicator).isVisible = isThisHighlighted
                }

                val stickerContainer = itemView.findViewById<ViewGroup>(LayerAdjustmentIds.stickerContainer)
                // Re-evaluates every child on each emission, including the layer's own last child.
                // An untagged child or a non-matching one has its background cleared. An empty Opt
                // never matches because of the null check. Example: highlighted id "b" with
                // stickers "a" and "b" colors only "b".
                repeat(stickerContainer.childCount) { pos ->
                    val stickerView = stickerContainer.getChildAt(pos)
                    val stickerScrapLayer = getTaggedScrapLayer(stickerView)
                    val stickerId = stickerScrapLayer?.id
                    if (stickerId != null && stickerId == highlightScrapIdOpt.valueOrNull) {
                        stickerView.setBackgroundColor(itemView.context.getColor(GlFilterBase.highlightBackground))
                    } else {
                        stickerView.background = null
                    }
                }
            }
            .addTo(disposables)
    }

    /**
     * The last child of the container is the layer's own view; sticker views are
     * inserted before it at index 0.
     */
    private fun rebuildStickerViews() {
        val stickerContainerView = itemView.findViewById<ViewGroup>(LayerAdjustmentIds.stickerContainer)
        // Walks from the end so removals do not shift the indices still to visit. With 4 children
        // it removes 2, 1 and 0 and keeps the last one. With 0 or 1 children the range is empty.
        for (i in stickerContainerView.childCount - 2 downTo 0) {
            stickerContainerView.removeViewAt(i)
        }
        // Iterates over a copy, and only STICKER entries get views. Because each view is inserted
        // at index 0, [s1, s2] ends up as s2, s1, then the layer's view.
        scrapLayer?.stuckStickers?.toList()?.forEach {
            if (it.type == ScrapType.STICKER) {
                addStickerView(it)
            }
        }
    }

    private fun updateHandleAndBackground() {
        // Must run after scrapLayer is set. isFreeFloating picks the trailing visibility and both
        // the card and item colors.
        val scrapLayer = scrapLayer ?: return
        val isGroupSticker = scrapLayer.isFreeFloating
        binding.trailing.isVisible = isGroupSticker
        binding.cardView.setCardBackgroundColor(
            itemView.context.getColor(
                if (isGroupSticker) GlFilterBase.cardBackgroundFreeFloating else GlFilterBase.cardBackground
            )
        )
        itemView.setBackgroundColor(
            itemView.context.getColor(
                if (isGroupSticker) GlFilterBase.itemBackgroundFreeFloating else GlFilterBase.itemBackground
            )
        )
    }

    private fun addStickerView(stickerScrapLayer: ScrapLayer) {
        // The sticker's card color follows the parent layer's isFreeFloating, not the sticker's
        // own.
        val scrapLayer = scrapLayer ?: return
        val isGroupSticker = scrapLayer.isFreeFloating
        val stickerContainerView = itemView.findViewById<ViewGroup>(LayerAdjustmentIds.stickerContainer)
        val stickerView = LayoutInflater.from(itemView.context).inflate(
            LayerAdjustmentMixedRes.secondResId, stickerContainerView, false
        ) as ViewGroup
        // Tapping the sticker row sends its whole ScrapLayer, while the action view sends only its
        // id to onStickerClick.
        stickerView.setOnClickListener {
            listener.onScrapLayerClick(stickerScrapLayer)
        }
        stickerView.findViewById<View>(LayerAdjustmentIds.stickerAction).setOnClickListener {
            listener.onStickerClick(stickerScrapLayer.id)
        }
        stickerView.setTag(LayerAdjustmentIds.scrapLayerTag, stickerScrapLayer)
        stickerView.findViewById<View>(LayerAdjustmentIds.accessoryView).isVisible = false
        stickerView.findViewById<View>(LayerAdjustmentIds.stickerAction).isVisible = true

        stickerView.findViewById<CardView>(LayerAdjustmentIds.card).setCardBackgroundColor(
            itemView.context.getColor(
                if (isGroupSticker) GlFilterBase.cardBackgroundFreeFloating else GlFilterBase.cardBackground
            )
        )

        // Sticker thumbnails load into the same disposables, so they are cancelled along with the
        // parent's.
        bindScrapLayerView(stickerView, stickerScrapLayer)

        stickerContainerView.addView(stickerView, 0)
    }

    fun clearViews() {
        // bindScrapLayer clears old subscriptions before adding new ones. clear() ends the pending
        // thumbnail loads and the highlight subscription while keeping the container usable for
        // later binds.
        disposables.clear()
        // Only the main thumbnail is cleared; sticker views remain until the next
        // rebuildStickerViews.
        binding.thumbnail.setImageDrawable(null)
    }

    interface Listener {
        fun onScrapLayerClick(scrapLayer: ScrapLayer)
        fun onStickerClick(stickerId: String)
        fun onScrapLayerLongClick(viewHolder: RecyclerView.ViewHolder)
    }
}
