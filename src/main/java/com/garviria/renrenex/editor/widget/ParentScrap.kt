package com.garviria.renrenex.editor.widget

import animation.ScrapAnimation
import animation.InstantAnimation
import animation.ScrapRemoveAnimation
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.util.ScrapCoordinateMapper
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Base widget for a scrap: mirrors the scrap model's positioning, size and index
 * into reactive state and keeps the scaled bounds up to date.
 */
abstract class ParentScrap(
    scrap: BaseScrapModel,
    scrapType: ScrapType,
    private val schedulers: SchedulerProvider,
) : HitTestable {

    /**
     * The scrap model; subclasses narrow its type.
     */
    open val scrap: BaseScrapModel = scrap

    /**
     * Size and height after applying the positioning's scale.
     */
    private val scaledHeight: Float
        get() = size.height * positioning.scale

    private val scaledWidth: Float
        get() = size.width * positioning.scale

    val scrapType: ScrapType = scrapType

    /** Current animation; reset to the instant animation after a delay. */
    val animationStateSubject = ValueSubject<ScrapAnimation>(InstantAnimation)
    private var resetDisposable: Disposable? = null


    private fun resetAnimationLater(duration: Long, onReset: () -> Unit = {}) {
        // Only the newest animation's timer may run; an older timer would otherwise cut the new
        // animation short.
        cancelPendingReset()
        resetDisposable = Observable.timer(duration, TimeUnit.MILLISECONDS)
            .observeOn(schedulers.ioScheduler)
            .subscribe {
                // The reset is emitted on the io scheduler, so subscribers get it on that thread.
                animationStateSubject.value = InstantAnimation
                onReset()
            }
    }


    private fun cancelPendingReset() {
        // Disposes only a timer that is still pending and clears the handle.
        if (resetDisposable?.isDisposed == false) {
            resetDisposable?.dispose()
            resetDisposable = null
        }
    }

    /**
     * ValueSubject for tracking the currently selected state of this scrap.
     */
    val selectedIndexSubject = ValueSubject(-1)

    /** Enabled/disabled state */
    val enabledSubject = ValueSubject(false)

    /** Scale subject for tracking scale changes */
    val scaleSubject = ValueSubject(1f)


    /** Mirrors the scrap model's index */
    val scrapIndexSubject = ValueSubject(scrap.frameSlotNumber)

    /** Core state properties */
    var positioning: CBPositioning = scrap.positioning
        set(value) {
            // The field is set before the relay emits, so subscribers reading positioning see the
            // new value.
            field = value
            positioningRelay.accept(value)
        }
    open var size: CBSizeF = scrap.size
        set(value) {
            // Same order as positioning: field first, then the relay.
            field = value
            sizeRelay.accept(value)
        }

    /** Relay for positioning changes with replay behavior */
    val positioningRelay = BehaviorRelay.createDefault(scrap.positioning)

    /** Relay for size changes with replay behavior */
    val sizeRelay = BehaviorRelay.createDefault(scrap.size)

    /** Observable for z-index changes */
    val zIndexObservable: Observable<Int> = positioningRelay.map { positioning -> positioning.z }

    /** Parent reference for hierarchy management */
    var parentRef: Opt<ParentScrap> = Opt(null)
        set(value) {
            // Every assignment is emitted, even when the value is unchanged.
            field = value
            parentSubject.onNext(value)
        }
    val parentSubject: BehaviorSubject<Opt<ParentScrap>> = BehaviorSubject.createDefault(parentRef)

    /** Scaled bounds in view coordinates, and the unscaled bounds they are computed from */
    var bounds: CBRectF = CBRectF.EMPTY
    /**
     * Starts from the model's originY size at the origin until sizeSubject emits.
     */
    open val boundsRelay: BehaviorRelay<CBRectF> =
        BehaviorRelay.createDefault(CBRectF(CBPointF(0f, 0f), scrap.size.width, scrap.size.height))

    /** Rendering flags */
    var visible: Boolean = true
    /** Whether the user can interact with the scrap (a gesture release clears it). */
    var isInteractive: Boolean = true

    /** Whether the editor's selection (its focus, with the magic dot) is on this scrap. */
    var isFocused: Boolean = false

    /** Whether the scrap is open in its own editor (text, doodle); the collage gestures leave it alone. */
    var isEditing: Boolean = false


    /**
     * Holds every subscription made in start; stop releases them all together.
     */
    val widgetDisposables = CompositeDisposable()

    val scaledBounds: CBRectF
        get() = CBRectF(positioning.point.x, positioning.point.y, CBSizeF(scaledWidth, scaledHeight))

    fun observePositioning(): BehaviorRelay<CBPositioning> = positioningRelay!!

    fun observeSize(): BehaviorRelay<CBSizeF> = sizeRelay!!

    /**
     * Keeps [bounds] in sync with the positioning and the unscaled bounds,
     * applying the positioning's scale.
     */
    protected open fun observeBounds() {
        Observables.combineLatest(
            positioningRelay,
            boundsRelay,
        )
            .map { (positioning, rect) ->
                // Scale around the top-left and offset by positioning.point
                val (x, y) = positioning.point
                // Example: rect (0, 0, 100, 50), scale 2, point (10, 20) gives (10, 20, 210, 120).
                CBRectF(
                    left = rect.left * positioning.scale + x,
                    top = rect.top * positioning.scale + y,
                    right = x + rect.right * positioning.scale,
                    bottom = y + rect.bottom * positioning.scale,
                )
            }
            .subscribe { scaledRect -> bounds = scaledRect }
            .addTo(widgetDisposables)
    }

    /**
     * Binds the scrap's positioning and the animation state.
     */
    open fun bindScrapEvents() {
        // Subscribe to scrap positioning changes
        scrap.positioningSubject.asObservable()
            .subscribe { positioning -> this.positioning = positioning }
            .addTo(widgetDisposables)

        // Reset the animation state once the animation's duration has passed
        animationStateSubject.asObservable()
            .filter { it != InstantAnimation }
            .subscribe { animation ->
                when (animation) {
                    is ScrapRemoveAnimation -> {
                        // A removal animation always schedules a reset, whatever its duration.
                        resetAnimationLater(animation.duration) {}
                    }

                    else -> {
                        // A duration of -1 schedules no reset, so the animation stays until
                        // another value replaces it.
                        if (animation.duration != -1L) {
                            resetAnimationLater(animation.duration)
                        }
                    }
                }
            }
            .addTo(widgetDisposables)
    }

    override fun start() {
        // Subscribe to index changes
        scrap.frameSlotSubject.asObservable()
            .subscribe { index -> scrapIndexSubject.value = index }
            .addTo(widgetDisposables)

        // Subscribe to size changes to keep bounds.size in sync
        scrap.sizeSubject.asObservable()
            .subscribe { rect ->
                size = rect
                // The unscaled bounds sit at the origin; observeBounds adds the scale and offset.
                boundsRelay.accept(CBRectF(CBPointF(0f, 0f), rect.width, rect.height))
            }
            .addTo(widgetDisposables)

        // Selected index 2 auto-resets after 1500 ms
        selectedIndexSubject.asObservable()
            .delay(1500, TimeUnit.MILLISECONDS)
            .filter { index -> index == 2 }
            .subscribe {
                // The check runs after the delay, so only a 2 still arriving then clears the
                // selection.
                selectedIndexSubject.value = -1
            }
            .addTo(widgetDisposables)

        // Selected index 2 is cleared shortly after while the scrap has an index
        // Each new value 2 waits 10 ms, then clears the selection once if the scrap has an index
        // at that moment.
        selectedIndexSubject.getDistinctValues()
            .filter { it == 2 }
            .delay(10, TimeUnit.MILLISECONDS)
            .map { scrapIndexSubject.value != -1 }
            .filter { it }
            .subscribe {
                selectedIndexSubject.value = -1
            }
            .addTo(widgetDisposables)

        // Observe bounds in view coordinates (apply positioning.scale once)
        observeBounds()
        bindScrapEvents()

        // AutoHideable integration
        if (this is AutoHideable) {
            (this as AutoHideable).autoHide()
        }
    }

    override fun stop() {
        // clear() rather than dispose() keeps the container reusable, so start can subscribe again
        // after stop.
        widgetDisposables.clear()
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        // The point is mapped into the scrap's local coordinates before the bounds test.
        val point = ScrapCoordinateMapper.toScrapLocal(positioning, CBPointF(x, y))
        return bounds.contains(point.x, point.y)
    }

    /**
     * Lets go of the widget of a scrap dropped on the trash can (the drop's command takes the scrap
     * out of the collage): it is unselected and no longer drawn.
     */
    fun remove() {
        selectedIndexSubject.value = -1
        visible = false
    }

    /**
     * -1 means no selection.
     */
    fun hasSelectedIndex(): Boolean =
        selectedIndexSubject.hasValue() && selectedIndexSubject.value != -1

    /**
     * Whether the scrap index is set.
     */
    fun hasScrapIndex(): Boolean = !scrapIndexSubject.value.let { it == -1 }

    /**
     * Lock state; not locked by default.
     */
    open val isLockedState: Boolean get() = false

    /**
     * The scrap's ID string.
     */
    val scrapId: String get() = scrap.id
}
