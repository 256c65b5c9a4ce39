/*
 * Shows a collage as a FrameLayout: scrap views sit as children, each mapped to a slot index, and
 * the slot views are painted over them at the widget's current scale. bind() must run first,
 * because it supplies the two widgets that the border hit-test and video wrapping read, and it
 * subscribes to scale and grid changes so the view redraws. setSlotViews() replaces the slot list,
 * and setScrapViews() diffs the children by scrap id and then rebuilds the child-to-slot map.
 * Drawing, hit-testing and video pause/resume all rely on that map and on the order of the slot
 * list.
 */
package com.garviria.android.renrenex.collageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.util.tryOrNull
import base.editor.domain.widget.CollageWidget
import base.editor.domain.widget.GridWidgetHolder
import base.editor.domain.widget.SlotItem
import base.editor.graphics.withCanvas
import com.garviria.android.renrenex.collageview.widget.CollageViewWidget
import com.garviria.android.renrenex.collageview.widget.ScrapIds
import com.garviria.android.renrenex.collageview.widget.ScrapViewContainer
import com.garviria.android.renrenex.collageview.widget.SlotScrapView
import com.garviria.android.renrenex.model.gson.CollageGridModel
import com.renrenex.editor.model.TouchArea
import com.renrenex.editor.view.SlotView
import com.garviria.util.rxutil.observeOnMain
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo

class CollageGridView : FrameLayout {
    private val slotViews = mutableListOf<SlotView>()
    private lateinit var collageViewWidget: CollageViewWidget
    private lateinit var collageWidget: CollageWidget
    private val slotSubscriptions = CompositeDisposable()
    private val widgetSubscriptions = CompositeDisposable()

    constructor(context: Context) : super(context) {
        // A null outline provider gives this view no outline, so it casts no elevation shadow and
        // has no outline to clip to.
        outlineProvider = null
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        outlineProvider = null
    }

    /**
     * Maps each child view to an index into slotViews. For a wrapped video scrap, the key is the
     * SlotScrapView wrapper, not the ScrapViewContainer.
     */
    private val childViewToSlotMap = mutableMapOf<View, Int>()

    /**
     * Adds the child through super.addView. When video playback is enabled, a video scrap is added
     * inside a SlotScrapView wrapper instead of its container.
     */
    private fun addScrapViewToGrid(h_: ScrapViewContainer) {
        if (isVideoScrapView(h_)) {
            val scrapView = h_.scrapView as VideoScrapView
            super.addView(wrapVideoScrapView(scrapView))
        } else {
            super.addView(h_)
        }
    }

    private fun wrapVideoScrapView(videoScrapView: VideoScrapView): SlotScrapView {
        return SlotScrapView(context).apply {
            bind(collageViewWidget, collageWidget, videoScrapView)
        }
    }

    /**
     * The result depends on videoPlaybackEnabled at call time. If the flag changes after a scrap
     * was added, removal takes a different path from the one used when adding.
     */
    private fun isVideoScrapView(view: View?): Boolean =
        view is ScrapViewContainer && view.scrapView is VideoScrapView && videoPlaybackEnabled

    private var scale = 1f

    private var drawSlotEnabled: Boolean = true

    var videoPlaybackEnabled: Boolean = false

    /**
     * Children are drawn first. The slot views are then drawn on top, scaled by the last value
     * emitted by collageViewWidget.scale().
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (drawSlotEnabled) {
            canvas.withCanvas {
                scale(scale, scale)

                slotViews.forEach {
                    it.draw(canvas)
                }
            }
        }
    }

    /**
     * On every pass, a SlotClipView child that is mapped to a valid slot gets its slot's current
     * clip path. The child is then invalidated, and true is reported even if super returned false.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        var shouldPostInvalidate = false

        val slotIndex = childViewToSlotMap[child]
        if (slotIndex != null && slotIndex in slotViews.indices && child is SlotClipView) {
            val slotView = slotViews[slotIndex]
            val path = slotView.clipPath
            child.setSlotClipPath(path)
            child.postInvalidate()
            shouldPostInvalidate = true
        }
        return super.drawChild(canvas, child, drawingTime) || shouldPostInvalidate
    }

    /**
     * Can be called again. Clearing widgetSubscriptions first drops the streams from the previous
     * widgets before the new ones are subscribed.
     */
    fun bind(collageViewWidget: CollageViewWidget, collageWidget: CollageWidget) {
        this.collageWidget = collageWidget
        this.collageViewWidget = collageViewWidget

        widgetSubscriptions.clear()
        collageViewWidget.scale().observeOn(AndroidSchedulers.mainThread()).subscribe { scale: Float ->
            this.scale = scale
            postInvalidate()
        }.addTo(widgetSubscriptions)

        // switchMap follows only the newest grid holder's model stream. Each model emission just
        // triggers a redraw.
        collageWidget.gridWidget
            .toObservable()
            .switchMap(GridModelMapper)
            .observeOnMain()
            .subscribe {
                postInvalidate()
            }.addTo(widgetSubscriptions)
    }

    /**
     * Collects every mapped scrap whose slot contains the point and whose own hit test passes.
     * Results follow the map's insertion order, and an empty list means nothing was hit.
     */
    fun findScrapViewsAt(x: Float, y: Float): List<ScrapView<*>> {
        return mutableListOf<ScrapView<*>>().apply {
            childViewToSlotMap.forEach { (scrapView, slotIndex) ->
                val slot = slotViews[slotIndex].contains(x, y)
                val found = if (slot) {
                    val scrap = when (scrapView) {
                        is ScrapViewContainer -> scrapView.scrapView
                        is SlotScrapView -> scrapView.scrapView
                        else -> null
                    }
                    if (scrap?.hitTest(x, y, false) == true) scrap else null
                } else null
                found?.let { s: ScrapView<*> -> add(s) }
            }
        }
    }

    fun getChildScrapIds(): List<String> = childViewToSlotMap.map {
        ScrapIds.of(it.key)
    }

    fun getSlotView(index: Int): SlotView? = tryOrNull { slotViews[index] }

    /**
     * Returns the first slot in list order that contains the point, or null.
     */
    fun findSlotAt(x: Float, y: Float): SlotItem? {
        return slotViews.find { it.contains(x, y) }?.slotItem
    }

    // Returns the slot whose inner border is near the point and records which border was hit
    fun findSlotByBorder(x: Float, y: Float): SlotItem? {
        if (slotViews.isEmpty()) return null
        // Returns null while the widget has no size value yet, because the right and bottom edge
        // checks need the canvas dimensions.
        val canvasSize = collageViewWidget.size().value ?: return null
        // Half-width of the touch band on each side of a border. A band is 200 units wide in
        // total.
        val offset = 50 * 2

        // Slots are tried in list order, and each slot's borders in the order left, top, right,
        // bottom. The first hit wins and is written to touchedBorder. For a slot (0,0,500,400) on
        // a 1000x800 canvas, the left and top borders are skipped because they lie on the canvas
        // edge. The right band then spans x 400..600, so (550,200) returns this slot with
        // GRID_SLOT_RIGHT_BORDER. A neighbour starting at x 500 would also match, but only if it
        // comes first in the list.
        slotViews.map { it.slotItem }.forEach { slotData ->
            val (slotLeft, slotTop, slotRight, slotBottom) = slotData.bounds

            if (slotLeft > 0) {
                RectF(slotLeft - offset, slotTop, slotLeft + offset, slotBottom).let {
                    if (it.contains(x, y)) {
                        slotData.touchedBorder.set(TouchArea.GRID_SLOT_LEFT_BORDER)
                        return slotData
                    }
                }
            }
            if (slotTop > 0) {
                RectF(slotLeft, slotTop - offset, slotRight, slotTop + offset).let {
                    if (it.contains(x, y)) {
                        slotData.touchedBorder.set(TouchArea.GRID_SLOT_TOP_BORDER)
                        return slotData
                    }
                }
            }
            if (slotRight < canvasSize.width) {
                RectF(slotRight - offset, slotTop, slotRight + offset, slotBottom).let {
                    if (it.contains(x, y)) {
                        slotData.touchedBorder.set(TouchArea.GRID_SLOT_RIGHT_BORDER)
                        return slotData
                    }
                }
            }
            if (slotBottom < canvasSize.height) {
                RectF(slotLeft, slotBottom - offset, slotRight, slotBottom + offset).let {
                    if (it.contains(x, y)) {
                        slotData.touchedBorder.set(TouchArea.GRID_SLOT_BOTTOM_BORDER)
                        return slotData
                    }
                }
            }
        }

        return null
    }

    /**
     * Only direct children that are SlotScrapView wrappers are paused. Unwrapped scraps are left
     * untouched.
     */
    fun pauseVideoScraps() {
        ChildViewIterableL(this).filterIsInstance<SlotScrapView>().forEach {
            it.pause()
        }
    }

    fun resumeVideoScraps() {
        ChildViewIterableM(this).filterIsInstance<SlotScrapView>().forEach {
            it.resume()
        }
    }

    /**
     * Callers pass the ScrapViewContainer. For a video scrap, the child actually attached is the
     * wrapper, so it is located among the mapped keys by matching scrap id.
     */
    fun removeScrapView(view: View) {
        if (isVideoScrapView(view)) {
            val id = ScrapIds.of(view)
            val videoScrapView = childViewToSlotMap
                .filter { ScrapIds.of(it.key) == id }
                .map { it.key }
                .firstOrNull()
            videoScrapView?.let {
                removeView(it)
            }
        } else {
            removeView(view)
        }
    }

    /**
     * The old slot views are stopped and their subscriptions disposed before the list is replaced.
     * Each new slot view is started, and its drawState changes trigger a redraw.
     */
    fun setSlotViews(slotViews: List<SlotView>) {
        this.slotViews.forEach {
            it.stop()
        }
        slotSubscriptions.clear()
        this.slotViews.clear()
        this.slotViews.addAll(slotViews)

        this.slotViews.forEach {
            it.start()
            it.drawState.toObservable()
                .subscribe {
                    postInvalidate()
                }
                .addTo(slotSubscriptions)
        }
    }

    /**
     * clear() rather than dispose() keeps both composites reusable, so a later bind() or
     * setSlotViews() can subscribe again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        widgetSubscriptions.clear()
        slotSubscriptions.clear()
    }

    /**
     * The map is cleared as well, so no keys remain for views that are no longer children.
     */
    override fun removeAllViews() {
        super.removeAllViews()
        childViewToSlotMap.clear()
    }

    fun setDrawSlotEnabled(enabled: Boolean) {
        drawSlotEnabled = enabled
    }

    /**
     * Diffs the children by scrap id. With old ids {a,b} and new ids {b,c}, a is removed, c is
     * added, and b stays attached while only its slot index is refreshed.
     */
    fun setScrapViews(scrapViewInSlots: List<ScrapViewInSlot>) {
        val oldScrapIds = childViewToSlotMap.map { ScrapIds.of(it.key) }
        val newScrapIds = scrapViewInSlots.map { it.scrapView.scrapId }
        val removeScrapIds = oldScrapIds - newScrapIds
        val addScrapIds = newScrapIds - oldScrapIds

        val removeScrapViews = mutableListOf<View>()
        removeScrapIds.forEach { scrapId ->
            childViewToSlotMap.keys.find { scrapId == ScrapIds.of(it) }?.let {
                removeScrapViews.add(it)
            }
        }

        val addScrapViews = mutableListOf<ScrapViewContainer>()
        addScrapIds.forEach { scrapId ->
            scrapViewInSlots.map { it.scrapView }.find { scrapId == it.scrapId }?.let {
                addScrapViews.add(it)
            }
        }

        // The map is rebuilt from scratch below, so a slot index that moved is picked up even for
        // a scrap that stayed attached.
        childViewToSlotMap.clear()
        removeScrapViews.forEach(this::removeScrapView)
        addScrapViews.forEach(this::addScrapViewToGrid)

        scrapViewInSlots.forEach {
            val (slot, scrapView) = it
            if (isVideoScrapView(scrapView)) {
                // A wrapped video scrap is looked up among the current children by id, so its
                // wrapper becomes the map key. If no child matches, the scrap is left unmapped.
                val videoScrapView = ChildViewIterable(this@CollageGridView).find {
                    ScrapIds.of(it) == scrapView.scrapId
                }
                videoScrapView?.let {
                    childViewToSlotMap[it] = slot
                }
            } else {
                childViewToSlotMap[scrapView] = slot
            }
        }
    }

    companion object {
        /**
         * Flattens each grid holder into the observable of its grid model, for use by switchMap in
         * bind().
         */
        private val GridModelMapper = Function<GridWidgetHolder, Observable<CollageGridModel>> {
            it.gridWidget.toObservable()
        }
    }

    /**
     * Iterates the direct children by index. childCount is re-read on each hasNext(), so adding or
     * removing children during the loop shifts which children are visited. remove() is rejected.
     */
    class ChildViewIterable(private val group: ViewGroup) : Iterable<View> {
        override fun iterator(): Iterator<View> {
            return ChildViewIteratorA()
        }

        internal inner class ChildViewIteratorA : MutableIterator<View> {
            private var index = 0
            override fun next(): View {
                return group.getChildAt(index++)
            }

            override fun hasNext(): Boolean {
                return index < group.childCount
            }

            override fun remove() {
                throw UnsupportedOperationException("Operation is not supported for read-only collection")
            }
        }
    }

    /**
     * Same read-only child iteration, used by pauseVideoScraps().
     */
    class ChildViewIterableL(private val group: ViewGroup) : Iterable<View> {
        override fun iterator(): Iterator<View> {
            return ChildViewIteratorL()
        }

        internal inner class ChildViewIteratorL : MutableIterator<View> {
            private var index = 0
            override fun next(): View {
                return group.getChildAt(index++)
            }

            override fun hasNext(): Boolean {
                return index < group.childCount
            }

            override fun remove() {
                throw UnsupportedOperationException("Operation is not supported for read-only collection")
            }
        }
    }

    /**
     * Same read-only child iteration, used by resumeVideoScraps().
     */
    class ChildViewIterableM(private val group: ViewGroup) : Iterable<View> {
        override fun iterator(): Iterator<View> {
            return ChildViewIteratorM()
        }

        internal inner class ChildViewIteratorM : MutableIterator<View> {
            private var index = 0
            override fun next(): View {
                return group.getChildAt(index++)
            }

            override fun hasNext(): Boolean {
                return index < group.childCount
            }

            override fun remove() {
                throw UnsupportedOperationException("Operation is not supported for read-only collection")
            }
        }
    }
}
