/*
 * Holds the layer panel's state as observable subjects and drives it from view callbacks. The
 * layer list and the selected layer live in ValueSubjects. start subscribes so that each selection
 * is mapped to its position and emitted on positionSubject, and each adjustment signal logs the
 * drag mode to analytics. Selection changes produce positions only between start and stop. The
 * remaining methods write those subjects or fire the one-shot signals the view controller listens
 * to.
 */
package com.garviria.renrenex.editor.layeradjustment

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.layeradjustment.model.ScrapLayer
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Collections

class LayerAdjustmentPresenter : EditorMessage {
    private val disposables = CompositeDisposable()

    /**
     * Lazy, so ServiceLocator is queried on the first analytics call rather than at construction.
     */
    private val analyticsLazy: Lazy<AnalyticsEvents> = lazy { ServiceLocator.get<AnalyticsEvents>() }

    private val analytics: AnalyticsEvents
        get() = analyticsLazy.value

    /*
    Notify value subjects changes from outside.
     */
    private val changeSubject = PublishSubject.create<Unit>()
    /*
    Layers rendered in the editor top to bottom.
    Stuck stickers in one sub-list.
     */
    private var layers = ValueSubject<List<ScrapLayer>>(emptyList())
    /*
    Selected layer object out of the layer list
     */
    var selectedLayerHolder = ValueSubject<Opt<ScrapLayer>>(Opt.empty())

    /*
    Emits the position of the selected layer within the layer list.
     */
    private val positionSubject = PublishSubject.create<LayerIndexOffset>()

    /*
    Emits sticker id so the sticker can be shown being adjusted on canvas.
     */
    private val stickerIdSubject = PublishSubject.create<String>()

    private val panelStateSubject = BehaviorSubject.create<Unit>()

    /*
    Emits to indicate a layer adjustment was made.
     */
    private val adjustmentChangedSubject = PublishSubject.create<Unit>()

    /*
    Checks in the layer adjustment view if we are using handle bar mode
     */
    var isHandleBarMode = false

    /**
     * Flattens the nested list so that each layer's stuck stickers come just before it. For
     * example, [A(stuck s1, s2), B] gives [s1, s2, A, B].
     */
    val flattenedLayers: List<ScrapLayer>
        get() {
            val result = mutableListOf<ScrapLayer>()
            layers.value.forEach { layer ->
                val childrenLayers = layer.stuckStickers
                // A null stuck list adds only the layer; an empty one adds nothing before it, with
                // the same result.
                if (childrenLayers == null) {
                    result.add(layer)
                } else {
                    result.addAll(childrenLayers)
                    result.add(layer)
                }
            }
            return result
        }

    //region
    /*
     * ViewController functions
     */
    fun adjustmentChangedSignal() = adjustmentChangedSubject

    fun changeSignal(): Observable<Unit> = changeSubject

    fun positionSubjectSignal() = positionSubject

    fun stickerIdSubjectSignal() = stickerIdSubject

    fun panelStateSubjectSignal() = panelStateSubject

    fun selectedLayerHolderSignal() = selectedLayerHolder

    fun layersSignal() = layers

    //endregion

    override fun start() {
        adjustmentChangedSubject
            .subscribe {
                // Reset after logging, so the next move is logged as long press unless the view
                // sets the flag again.
                val mode = if (isHandleBarMode) "handle bar" else "long press and drag"
                analytics.moveLayer(mode)
                isHandleBarMode = false
            }
            .addTo(disposables)

        // An empty selection, or a layer found nowhere in the list, emits nothing on
        // positionSubject.
        selectedLayerHolder.getDistinctValues()
            .subscribe { scrapLayer ->
                scrapLayer.valueOrNull?.let {
                    val offset = findPositionOf(it)
                    if (offset != null) {
                        positionSubject.onNext(offset)
                    }
                }
            }
            .addTo(disposables)
    }

    override fun stop() {
        // clear rather than dispose keeps the CompositeDisposable reusable, so start can subscribe
        // again after stop.
        disposables.clear()
    }

    fun emitChange() {
        changeSubject.onNext(Unit)
    }

    fun selectSticker(stickerId: String) {
        stickerIdSubject.onNext(stickerId)
    }

    fun toggleLayerSelection(scrapLayer: ScrapLayer) {
        if (scrapLayer.isSelectable) {
            // Tapping the selected layer again deselects it. Layers whose isSelectable is false
            // never change the selection, and only a new selection is logged.
            if (selectedLayerHolder.value.valueOrNull == scrapLayer) {
                selectedLayerHolder.value = Opt.empty()
            } else {
                selectedLayerHolder.value = Opt(scrapLayer)
                // logging
                analytics.selectLayerModeScrap("layer cell")
            }
        }
    }

    /**
     * Builds a copy and reassigns it, so the ValueSubject receives a new value instead of a
     * mutated old one. Both positions must be valid top-level indices, or the swap throws.
     */
    fun swapLayers(oldPosition: Int, newPosition: Int) {
        val newList = layers.value.toMutableList()
        Collections.swap(newList, oldPosition, newPosition)
        layers.value = newList
    }

    /**
     * Top-level layers are searched first and give LayerIndexOffset(index, null). Otherwise each
     * parent's stuck stickers are searched, so the second sticker on layer 3 gives (3, 1). Returns
     * null when the layer is found nowhere.
     */
    private fun findPositionOf(scrapLayer: ScrapLayer): LayerIndexOffset? {
        val collageStickerIndex =
            layers.value.indexOfFirst { it == scrapLayer }

        if (collageStickerIndex != -1) {
            return LayerIndexOffset(collageStickerIndex, null)
        }

        layers.value.forEachIndexed { index, layer ->
            val stickerIndex = layer.stuckStickers?.indexOf(scrapLayer)
            // indexOf gives null when the layer has no stuck list and -1 when the sticker is
            // absent; both cases keep the search going.
            if (stickerIndex != -1 && stickerIndex != null) {
                return LayerIndexOffset(index, stickerIndex)
            }
        }
        return null
    }
}
