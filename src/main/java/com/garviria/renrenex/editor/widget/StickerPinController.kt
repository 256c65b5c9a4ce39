package com.garviria.renrenex.editor.widget

import com.garviria.common.CBPointF
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.dispose
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * A controller to manage the position of pinning a [StickerWidget] to an underlying
 * [ScrapWidgetContract]
 *
 * [stratumRelay] provides the [ScrapWidgetContract] currently serving as the sticker's
 * stratum, [stickerRelay] provides the sticker widget itself and [positionRelay] its position.
 */
class StickerPinController(private val eventSender: AnalyticsEvents) :
    HitTestable {

    /**
     * A target stratum currently under the sticker. Empty if the sticker isn't over a stratum.
     */
    val stratumRelay = ValueSubject(Opt.empty<ScrapWidgetContract>())

    /**
     * The current sticker being moved on the screen.
     */
    val stickerRelay = ValueSubject(Opt.empty<StickerWidget>())

    /**
     * The position of the sticker
     */
    val positionRelay = ValueSubject(Opt.empty<CBPointF>())

    /**
     * The radius of the control that specifies the point of a sticker for hit testing.
     */
    private val pinRadius: Float

    /**
     * Timer that resets the pin state after a delay.
     */
    private var pendingTimeout: Disposable? = null

    /**
     * Counts started pins, so a reset timer can tell whether its pin is still the current one.
     */
    private var pinGeneration = 0L

    /**
     * Asked when the reset timer fires: the pin is reset only while it answers true.
     */
    private var autoHideCondition: () -> Boolean = { true }

    fun setAutoHideCondition(condition: () -> Boolean) {
        autoHideCondition = condition
    }

    /**
     * The radius is read once at construction, so later environment changes do not affect hit
     * testing.
     */
    init {
        val environment = EditorEnvironment.environment
        pinRadius = environment.getDimension(EditorDimension.StickerPinRadius)
    }

    private fun cancelTimeout() {
        // Disposing cancels the pending delayed reset, so an old timer cannot clear a newer pin.
        pendingTimeout?.let { dispose(it) }
        pendingTimeout = null
    }

    private fun clearStratumSelection() {
        // With no stratum there is nothing to deselect.
        val selectable = stratumRelay.value.valueOrNull ?: return
        selectable.state.accept(VisibilityState.NONE)
    }

    /**
     * After 1.5 s with no new pin, the stratum's state is set to NONE and all relays are emptied.
     * By default the delay fires on RxJava's computation scheduler, not on the caller's thread.
     */
    private fun scheduleReset() {
        val generation = pinGeneration
        pendingTimeout = Single.just(Unit)
            .delay(1500, TimeUnit.MILLISECONDS)
            .filter { autoHideCondition() }
            .subscribe {
                synchronized(this@StickerPinController) {
                    if (generation == pinGeneration) {
                        // This must run before reset(), which empties stratumRelay and would leave
                        // nothing to deselect.
                        clearStratumSelection()
                        reset()
                    }
                }
            }
    }

    /**
     * @return true if the point lies within the pin radius around the sticker position.
     */
    override fun containsPoint(x: Float, y: Float): Boolean {
        val point = positionRelay.value.valueOrNull ?: return false
        // This is the offset from the pin. For example, with radius 20, a touch at (13, 4) and a
        // pin at (10, 0) give length 5, which is a hit. A point exactly on the radius misses.
        val pointInSticker = CBPointF(x - point.x, y - point.y)

        return pointInSticker.length() < pinRadius
    }

    fun reset() {
        stratumRelay.accept(Opt.empty())
        stickerRelay.accept(Opt.empty())
        positionRelay.accept(Opt.empty())
        // A direct reset() leaves the stratum's VisibilityState untouched; only the timeout path
        // sets it to NONE.
        cancelTimeout()
    }

    val stickerZIndex: Int
        get() = stickerRelay.value.valueOrNull?.positioning?.z ?: -1

    fun hasSticker(): Boolean {
        return stickerRelay.value.isPresent()
    }

    fun startStickerPin(
        targetStratum: ScrapWidgetContract,
        stickerWidget: StickerWidget,
        position: CBPointF
    ) {
        // Cancel first so the previous pin's timer cannot reset this one, then schedule a fresh
        // 1.5 s reset.
        synchronized(this) {
            pinGeneration++
            cancelTimeout()
            stratumRelay.accept(Opt(targetStratum))
            stickerRelay.accept(Opt(stickerWidget))
            positionRelay.accept(Opt(position))
            scheduleReset()
        }
        eventSender.showStickIcon()
    }

    override fun start() {}
    override fun stop() {}
}
