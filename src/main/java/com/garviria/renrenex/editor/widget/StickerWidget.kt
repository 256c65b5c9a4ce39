/*
 * Sticker widget that mirrors its scrap's image and effects into relays and keeps a positioning
 * relative to an optional parent, used to follow the parent. bindScrapEvents sets up the
 * subscriptions: some recompute the relative positioning from model changes, others chain parent
 * positioning onto it to update this widget and the model, and one re-emits parent animations.
 * Touch hits use the scrap-local shape for small stickers, otherwise normalized coordinates
 * checked by hitFilter. observeBounds widens the touch bounds to at least smallTouchArea around
 * the center, and every subscription is added to widgetDisposables.
 */
package com.garviria.renrenex.editor.widget

import animation.ScrapAnimation
import animation.InstantAnimation
import animation.ScrapTemporaryResizeAnimation
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.util.ScrapCoordinateMapper
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.NormalizedPoint
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Observables
import kotlin.math.max
import kotlin.math.min
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Sticker widget
 */
class StickerWidget(
  override val scrap: ImageScrapModel,
  schedulers: SchedulerProvider
) : AbstractScrapWidget(scrap, ScrapType.STICKER, schedulers), AutoHideable {
  override val state = ValueSubject(VisibilityState.NONE)

  override val disposables: CompositeDisposable
    get() = widgetDisposables

  /**
   * Created with the scrap's current image so subscribers get a value before start forwards later
   * changes.
   */
  val scrapState: BehaviorRelay<ImageModel> = BehaviorRelay.createDefault(scrap.image)
  /**
   * switchMap drops the previous parent's index stream when the parent changes, and share lets all
   * subscribers use one upstream subscription.
   */
  val stratumIds: Observable<Int> = parentSubject
      .switchMap(StratumIdSource)
      .share()

  private val smallTouchArea: Float = EditorEnvironment.environment
      .getDimension(EditorDimension.SmallStickerTouchArea)

  val siblingsRelay: BehaviorRelay<Opt<List<ImageEffect>>> = BehaviorRelay.createDefault(Opt(scrap.effects))

  /** Positioning relative to parent. */
  private var relativePositioning = CBPositioning()

  /**
   * Returning true rejects the touch at that normalized point; the default never rejects.
   */
  var hitFilter: (NormalizedPoint) -> Boolean = FalsePredicate

  override fun start() {
    super.start()

    // Only seeds from the model while still at the default, so a non-default value already
    // assigned is kept.
    if (relativePositioning == CBPositioning())
      relativePositioning = scrap.positioning

    scrap.imageSubject.asObservable().subscribe { scrapState.accept(it) }.addTo(widgetDisposables)
    scrap.effectsSubject.asObservable().subscribe { siblingsRelay.accept(Opt(it.value)) }.addTo(widgetDisposables)
  }

  /** Specialize to handle small stickers and the hit filter. */
  override fun containsPoint(x: Float, y: Float): Boolean {
    // Either scaled dimension at or below smallTouchArea counts as small, e.g. size 40x200 at
    // scale 0.5 gives 20x100, and 20 <= 48 if the area is 48. Small stickers skip
    // super.containsPoint and hitFilter.
    return if (isBelowTouchSize()) {
      isPointInShape(x, y)
    } else {
      super.containsPoint(x, y) && isPointSelectable(x, y)
    }
  }

  /**
   * Maps the touch point into scrap-local coordinates before testing it against bounds.
   */
  private fun isPointInShape(x: Float, y: Float): Boolean =
      ScrapCoordinateMapper.toScrapLocal(positioning, CBPointF(x, y))
          .let { point -> bounds.contains(point.x, point.y) }

  /** Check if the scaled size is at or below the smallest touchable area. */
  private fun isBelowTouchSize() =
      (boundsRelay.value!!.size * positioning.scale).let { (w, h) -> w <= smallTouchArea || h <= smallTouchArea }

  /** Calculate normalized coordinates and call hitFilter. */
  private fun isPointSelectable(x: Float, y: Float): Boolean {
    val imageBounds = boundsRelay.value!!

    // Subtracting the point minus half the scaled size measures the local point from the scaled
    // image's top-left corner.
    val (x1, y1) = ScrapCoordinateMapper.toScrapLocal(positioning, CBPointF(x, y))
        .minus(positioning.point.minus(CBPointF(imageBounds.width / 2, imageBounds.height / 2) * positioning.scale))

    // Width 100 at scale 2 is 200 wide, so x1 = 50 gives xScale 0.25.
    val xScale = x1 / (imageBounds.width * positioning.scale)
    val yScale = y1 / (imageBounds.height * positioning.scale)

    // Points outside the 0..1 square on either axis are rejected before hitFilter is consulted.
    return super.containsPoint(x, y) && 0f <= xScale && xScale <= 1f && 0f <= yScale && yScale <= 1f && !hitFilter(NormalizedPoint(xScale, yScale))
  }

  private object FalsePredicate : (NormalizedPoint) -> Boolean {
    override fun invoke(it: NormalizedPoint) = false
  }

  /**
   * Forward the parent's animation events, adjusted by the relative positioning.
   */
  private fun bindScrapChanges() {
    // skip(1) drops the first emission of each parent's animation stream. Temporary resizes are
    // rebased onto this sticker: fromPosition is chained with the relative positioning and both
    // scales are multiplied by its scale, e.g. resizeScale 2 with relative scale 0.5 becomes 1.
    parentSubject
        .switchMap(OptionalParentChanges)
        .filter(NotNoneFilter)
        .map { animation ->
          if (animation is ScrapTemporaryResizeAnimation) {
            val parentScale = relativePositioning.scale
            animation.copy(
                fromPosition = animation.fromPosition.chain(relativePositioning),
                resizeScale = animation.resizeScale * parentScale,
                scrapScale = animation.scrapScale * parentScale
            )
          } else animation
        }
        .subscribe { animationStateSubject.emit(it) }.addTo(widgetDisposables)
  }

  private object NotNoneFilter : (ScrapAnimation) -> Boolean {
    override fun invoke(it: ScrapAnimation) = it != InstantAnimation
  }

  private object OptionalParentChanges : (Opt<ScrapWidget>) -> Observable<ScrapAnimation> {
    override fun invoke(optParent: Opt<ScrapWidget>) = optParent.mapOr(Observable.never(), SkipFirstChange)

    private object SkipFirstChange : (ScrapWidget) -> Observable<ScrapAnimation> {
      override fun invoke(it: ScrapWidget) = it.animationStateSubject.observe().skip(1)
    }
  }

  /** Bind standalone positioning changes. */
  private fun bindRelativePositioning() {
    // With no parent scrap the absolute positioning is kept as is; otherwise it is stored relative
    // to the parent scrap's positioning.
    scrap.positioningSubject.asObservable().subscribe { absolute ->
      relativePositioning = if (scrap.scrapSubject.isEmpty()) absolute
      else scrap.positioning.relative(scrap.scrapSubject.value!!.positioning)
    }.addTo(widgetDisposables)
  }

  /** Bind positioning changes from scrap. */
  private fun bindPositionUpdates() {
    // Runs when the parent scrap is set or cleared; when cleared, the model positioning is made
    // relative to itself.
    scrap.scrapSubjectRelay.map { it.mapOr(scrap.positioning, ScrapPositionMapper) }.subscribe {
      relativePositioning = scrap.positioning.relative(it)
    }.addTo(widgetDisposables)
  }

  private object ScrapPositionMapper : (BaseScrapModel) -> CBPositioning {
    override fun invoke(it: BaseScrapModel) = it.positioning
  }

  /**
   * Apply the parent scrap's position changes to the model.
   */
  private fun bindChainedPositioning() {
    // Each positioning the parent scrap emits is chained with the relative positioning to rewrite
    // the model, keeping this scrap's own z.
    scrap.scrapSubjectRelay
        .switchMap(OptionalScrapPositions)
        .subscribe { positioning ->
          scrap.positioning = positioning.chain(this.relativePositioning, scrap.z)
        }.addTo(widgetDisposables)
  }

  private object OptionalScrapPositions : (Opt<BaseScrapModel>) -> Observable<CBPositioning> {
    override fun invoke(it: Opt<BaseScrapModel>) = it.mapOr(Observable.never(), ScrapPositionChanges)

    private object ScrapPositionChanges : (BaseScrapModel) -> Observable<CBPositioning> {
      override fun invoke(it: BaseScrapModel) = it.positioningSubject.observe()
    }
  }

  /** Bind positioning from parent. */
  private fun bindZPositioning() {
    // Parent widget positioning is chained with the relative positioning to drive this widget's
    // positioning, keeping its current z.
    parentSubject.switchMap(OptionalParentPositions).subscribe {
      positioning = it.chain(relativePositioning, positioning.z)
    }.addTo(widgetDisposables)
  }

  private object OptionalParentPositions : (Opt<ScrapWidget>) -> Observable<CBPositioning> {
    override fun invoke(optParent: Opt<ScrapWidget>) = optParent.mapOr(Observable.never(), ParentPositionChanges)

    private object ParentPositionChanges : (ScrapWidget) -> Observable<CBPositioning> {
      override fun invoke(it: ScrapWidget) = it.positioningRelay
    }
  }

  /**
   * Combine the UI position and the bounds to determine the touch bounds,
   * covering at least the small touch area around the center.
   */
  override fun observeBounds() {
    // Each edge takes the wider of the scaled bounds and half the touch area around the center,
    // e.g. center x 100, left -10, scale 1, area 48 gives left = min(90, 76) = 76.
    Observables.combineLatest(positioningRelay, boundsRelay)
        .map { (positioning, position) ->
          val (x, y) = positioning.point
          val halfTouchArea = smallTouchArea / 2
          val left = min(x + position.left * positioning.scale, x - halfTouchArea)
          val right = max(x + position.right * positioning.scale, x + halfTouchArea)
          val top = min(y + position.top * positioning.scale, y - halfTouchArea)
          val bottom = max(y + position.bottom * positioning.scale, y + halfTouchArea)
          CBRectF(left, top, right, bottom)
        }
        .subscribe { bounds = it }
        .addTo(widgetDisposables)
  }

  override fun bindScrapEvents() {
    super.bindScrapEvents()
    // Relative positioning bindings are subscribed before the bindings that chain with it, then
    // parent animations are bound.
    bindRelativePositioning()
    bindPositionUpdates()
    bindZPositioning()
    bindChainedPositioning()
    bindScrapChanges()
  }

  /**
   * Emits -1 when there is no parent.
   */
  private object StratumIdSource : (Opt<ScrapWidget>) -> Observable<Int> {
    override fun invoke(optStratum: Opt<ScrapWidget>) =
        optStratum.valueOrNull?.scrapIndexSubject?.asObservable() ?: Observable.just(-1)
  }
}
