/*
 * Sizes the resize handle bar of a text scrap, decides whether it is visible, and hit-tests
 * touches on it. start feeds the current-widget stream into two paths. One path recomputes
 * handleRect from the text widget's bounds and scale. The other sets visible only while a text
 * widget is enabled and in a preview highlight state. containsPoint reads the latest values
 * directly, and stop drops every subscription.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.util.HighlightStates
import com.garviria.renrenex.editor.util.ScrapCoordinateMapper
import com.garviria.util.rxutil.RxUtils
import com.garviria.util.rxutil.ValueSubject

import collage.CollageScrap

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

class TextHandleBarPresenter : HitTestable {

  /**
   * Starts as the empty presenter, so until a text widget is set, visible stays false and
   * containsPoint returns false.
   */
  var currentWidget = ValueSubject<CollageScrap>(EmptyPresenters.emptyPresenter)
  /**
   * Handle rectangle centred on the origin. It keeps its last value while a non-text scrap is
   * current, because those scraps never reach the bounds path.
   */
  val handleRect = ValueSubject(CBRectF.EMPTY)
  private val touchRect = ValueSubject(CBRectF.EMPTY)
  val visible = ValueSubject(false)

  /**
   * All sizes are read once from EditorEnvironment when the presenter is built, so the environment
   * must be ready before construction.
   */
  private val barWidth =
    EditorEnvironment.environment.getDimension(EditorDimension.TextHandleBarWidth)
  private val barMinHeight =
    EditorEnvironment.environment.getDimension(EditorDimension.TextHandleBarMinHeight)
  private val barMaxHeight =
    EditorEnvironment.environment.getDimension(EditorDimension.TextHandleBarMaxHeight)
  private val touchWidth =
    EditorEnvironment.environment.getDimension(EditorDimension.TextHandleBarTouchWidth)
  private val touchHeight =
    EditorEnvironment.environment.getDimension(EditorDimension.TextHandleBarTouchHeight)

  /**
   * Holds every subscription made in start. It is cleared in stop so that start can subscribe
   * again.
   */
  private val disposables = CompositeDisposable()

  /**
   * Centres the touch rect on the origin. For example, a touch size of 48 by 32 gives (-24, -16,
   * 24, 16).
   */
  private fun updateTouchRect() {
    touchRect.value = CBRectF(-touchWidth / 2f, -touchHeight / 2f, touchWidth / 2f, touchHeight / 2f)
  }

  /**
   * combineLatest waits until the current widget has emitted both positioning and bounds, and
   * switchMap drops the old widget's relays when a new one arrives. Example: a bounds height of
   * 100 at scale 2 gives 200, which clamps down to barMaxHeight if that is smaller. coerceIn
   * throws if barMinHeight exceeds barMaxHeight.
   */
  private fun observeWidgetBounds(widgetObservable: Observable<TextScrapWidget>) {
    // Map each widget's positioning to bounds and compute handle rect.
    Observables.combineLatest(
      widgetObservable.switchMap { it.positioningRelay },
      widgetObservable.switchMap { it.boundsRelay }
    )
      .subscribe { (positioning, scrapBounds) ->
        // We set the handle's height to be proportional to the scrap's scale. This sets the basic
        // mapping of scrap scale to handle size.
        val unclampedHeight = scrapBounds.height * positioning.scale

        // We set a minimum and maximum height so that the handle's size falls within a sensible
        // range.
        val height = unclampedHeight.coerceIn(barMinHeight, barMaxHeight)

        // We calculate the positioning of the handle relative to the scrap.
        handleRect.value = CBRectF(-barWidth / 2f, -height / 2f, barWidth / 2f, height / 2f)
      }
      .addTo(disposables)
  }

  /**
   * A non-text scrap maps to false. A text widget maps to its preview-state flag joined with its
   * enabled flag through RxUtils.combineAnd. distinctUntilChanged stops the same value from being
   * written twice.
   */
  private fun observeVisibility(widgetObservable: Observable<CollageScrap>) {
    widgetObservable
      .switchMap { widget ->
        if (widget !is TextScrapWidget) {
          Observable.just(false)
        } else {
          val previewStateObservable = widget
            .selectedIndexSubject
            .asObservable()
            .map { HighlightStates.isPreviewState(it) }
          val isEnabledStateObservable = widget
            .enabledSubject
            .asObservable()
          RxUtils.combineAnd(previewStateObservable, isEnabledStateObservable)
        }
      }
      .distinctUntilChanged()
      .subscribe { visibility -> visible.value = visibility }
      .addTo(disposables)
  }

  /**
   * Returns false unless the current scrap is a text widget whose bounds are already known.
   */
  override fun containsPoint(x: Float, y: Float): Boolean {
    val widget = currentWidget.value as? TextScrapWidget ?: return false
    val bounds = widget.boundsRelay.value ?: return false

    // Check for containment relative to the touch rect's center, with the center adjusted for the
    // handle's position.
    val point = ScrapCoordinateMapper.toScrapLocal(widget.positioning, CBPointF(x, y))
    val rectCenter = widget.positioning.point
    // The touch rect is moved to the widget's position point, then shifted left by half the scaled
    // bounds width. For example, scale 2 and width 50 shift it 50 to the left.
    val rectOffset = CBPointF(-widget.positioning.scale * bounds.width / 2f, 0f)
    // Uses the empty rect until start has set the touch rect.
    return touchRect.value.offset(rectCenter).offset(rectOffset).contains(point.x, point.y)
  }

  override fun start() {
    // The touch rect is set before subscribing, so hit tests have a real size once start returns.
    updateTouchRect()

    // Only text widgets reach the bounds path; other scraps are filtered out before the cast.
    observeWidgetBounds(
      currentWidget
        .asObservable()
        .filter { collageScrap ->
          collageScrap is TextScrapWidget
        }
        .map { collageScrap ->
          collageScrap as TextScrapWidget
        }
    )

    // This path gets the unfiltered stream, so switching to a non-text scrap sets visible to
    // false.
    observeVisibility(
      currentWidget.asObservable()
    )
  }

  override fun stop() {
    // clear disposes the subscriptions but leaves the container usable for a later start. The
    // subjects keep their last values.
    disposables.clear()
  }

  companion object {

    val defaultValue = 10F
  }
}
