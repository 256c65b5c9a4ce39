/*
 * Decides whether a touch lands on the magic dot at the top-right corner of the current widget's
 * highlight bounds, and publishes where that dot sits. start() shares widgetRelay between two
 * pipelines. One sets enabledRelay from the widget's selection and enabled states. The other
 * chains the widget's positioning with the top-right corner of its bounds into positioningRelay.
 * containsPoint reads enabledRelay and widgetRelay directly, so it returns false until a
 * ParentScrap widget has been enabled through start(), and also for any widget that is not a
 * ParentScrap. stop() clears both subscriptions.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.util.HighlightStates
import com.garviria.renrenex.editor.util.ScrapCoordinateMapper
import com.garviria.util.rxutil.RxUtils
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import collage.CollageScrap
import com.garviria.renrenex.editor.widget.EmptyPresenters.emptyPresenter

class MagicDotSensePresenter : HitTestable {

    /**
     * Has no value until both the widget positioning and its bounds have emitted after start().
     */
    val positioningRelay = ValueSubject<CBPositioning>()

    val widgetRelay = ValueSubject<CollageScrap>(emptyPresenter)

    val enabledRelay = ValueSubject<Boolean>(false)

    private val magicDotSenseRadius = EditorEnvironment.environment.getDimension(EditorDimension.MagicDotSenseRadius)

    private val disposables = CompositeDisposable()

    override fun containsPoint(x: Float, y: Float): Boolean {
        val enabled = enabledRelay.value
        if (!enabled) return false

        val widget = widgetRelay.value
        val parentWidget = widget as? ParentScrap
        when (parentWidget) {
            null -> return false

            else -> {
                // The magic dot sits at the top-right corner of the highlight bound.
                val relativePositioning = parentWidget.positioning
                // The corner is scaled into parent space. For example, with a point of (10, 20), a
                // scale of 2, a bounds top of 5 and a right of 40, the dot sits at (90, 30). Both
                // lines need boundsRelay to already hold a value.
                val cy = relativePositioning.point.y +
                        relativePositioning.scale * parentWidget.boundsRelay.value!!.top
                val cx = relativePositioning.point.x +
                        relativePositioning.scale * parentWidget.boundsRelay.value!!.right

                // The touch is mapped through the widget positioning, then compared with the
                // corner; a touch exactly at the sense radius misses, because the test is strictly
                // less than.
                val local = ScrapCoordinateMapper.toScrapLocal(relativePositioning, CBPointF(x, y))
                return CBPointF(local.x, local.y).distance(CBPointF(cx, cy)) < magicDotSenseRadius
            }
        }
    }


    override fun start() {
        // replay(1).refCount() lets bindSelection and bindPositioning read one upstream subscription to
        // widgetRelay, and each later subscriber still receives the current widget.
        val sharedWidgetRelay = widgetRelay.asObservable().replay(1).refCount()
        // Widgets that are not ParentScrap never reach the positioning pipeline, so
        // positioningRelay keeps the last parent's dot position while such a widget is current.
        val parentWidgetObservable = sharedWidgetRelay
            .filter { it is ParentScrap }
              .map { it as ParentScrap }
        // bindSelection gets every widget, so switching to a widget that is not a parent sets
        // enabledRelay to false.
        bindSelection(sharedWidgetRelay)
        bindPositioning(parentWidgetObservable)
    }

    override fun stop() {
        disposables.clear()
    }

    private fun bindPositioning(scrapWidgetObservable: Observable<ParentScrap>) {
        val singleScrapObservable = scrapWidgetObservable

        // switchMap drops the previous widget's positioning and bounds streams whenever a new
        // parent arrives.
        val widgetPositioningObservable = singleScrapObservable
            .switchMap(WidgetPositioningSource)

        val scrapHighlightBoundsObservable = singleScrapObservable
            .switchMap(HighlightBoundGetter)

        // Emits only after both streams have produced a value, then again on each change to either
        // one.
        val positioningAndHighlightBoundsObservable =
            Observables.combineLatest(widgetPositioningObservable, scrapHighlightBoundsObservable)

        positioningAndHighlightBoundsObservable
            .subscribe { it ->
                // Move the widget positioning to the top-right corner of its highlight bound.
                val widgetPositioning = it.first
                val boundsRect = it.second
                // Chains a positioning whose point is the top-right corner of the bounds onto the
                // widget's own positioning.
                val relativePositioning = widgetPositioning.chain(
                    CBPositioning(
                        point = CBPointF(boundsRect.right, boundsRect.top)
                    )
                )

                positioningRelay.value = relativePositioning
            }.addTo(disposables)
    }

    private fun bindSelection(scrapWidgetObservable: Observable<CollageScrap>) {
        val singleWidgetEditingStateObservable = scrapWidgetObservable
            .switchMap(WidgetEditingStateMapper)
            .distinctUntilChanged()

        singleWidgetEditingStateObservable
            .subscribe { b ->
                enabledRelay.value = b
            }.addTo(disposables)
    }

    /**
     * Mapper objects passed to switchMap; each returns the stream that the pipeline follows for
     * the current widget.
     */
    private object WidgetPositioningSource : (ParentScrap) -> ObservableSource<out CBPositioning> {
        override fun invoke(parent: ParentScrap): ObservableSource<out CBPositioning> {
            return parent.observePositioning()
        }
    }

    private object HighlightBoundGetter : (ParentScrap) -> ObservableSource<out CBRectF> {
        override fun invoke(parent: ParentScrap): ObservableSource<out CBRectF> {
            // The bounds relay itself is the source, so every bounds update moves the dot.
            return parent.boundsRelay
        }
    }

    /**
     * Maps a [CollageScrap] to its editing state.
     * A widget that is not a [ParentScrap] maps to false; otherwise its preview state
     * is combined with its enabled state.
     */
    private object WidgetEditingStateMapper : (CollageScrap) -> ObservableSource<out Boolean> {
        override fun invoke(widget: CollageScrap): ObservableSource<out Boolean> {
            if (widget !is ParentScrap) {
                return Observable.just(false)
            }
            val editingIndexSubject = widget.selectedIndexSubject

            // Each selected index becomes true only when HighlightStates counts it as a preview
            // state.
            val selfSelectedObservable = editingIndexSubject.asObservable().map(IntToBooleanMapper)

            return RxUtils.combineEditingStates(
                selfSelectedObservable,
                widget.enabledSubject.asObservable()
            )
        }
    }

    private object IntToBooleanMapper : (Int) -> Boolean {
        override fun invoke(it: Int): Boolean {
            return HighlightStates.isPreviewState(it)
        }

    }

    companion object
}
