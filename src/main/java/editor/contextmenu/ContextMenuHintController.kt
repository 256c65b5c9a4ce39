/*
 * Shows a hint for a touched scrap by writing the scrap and touch point into the inherited
 * widgetState and pointState, then clearing both after 1.5 seconds or on any widget protocol
 * event. At most one hide timer is held: show and hide both cancel it first. containsPoint
 * hit-tests a circle of hintRadius around the stored point.
 */
package editor.contextmenu

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.protocol.EditorDimension
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.protocol.ToolStateHolder
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.HitTestable
import com.garviria.renrenex.editor.widget.ParentScrap
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.RxUtils
import com.garviria.util.rxutil.observeMainSingle
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/**
 * Shows the context menu hint for a touched scrap and hides it again after a delay
 * or on any editor protocol event.
 */
class ContextMenuHintController(drasaLorWidget: DrasaLorWidget) :
        ToolStateHolder(), HitTestable {

    private val analytics = drasaLorWidget.eventSender
    private val disposables = CompositeDisposable()
    /**
     * The pending delayed hide; null when no hide is scheduled.
     */
    private var hideTimer: Disposable? = null
    private val hintRadius = EditorEnvironment.environment
        .getDimension(EditorDimension.ContextMenuHintRadius)

    init {
        // Any protocol event hides the hint, whatever its kind.
        drasaLorWidget.protocolEventObservable
            .subscribe { hide() }
            .addTo(disposables)
    }

    private fun cancelHideTimer() {
        // Disposing stops an earlier timer from hiding a hint that show has just replaced.
        hideTimer?.run { RxUtils.dispose(this) }
        hideTimer = null
    }

    private fun scheduleHide() {
        // The 1500 ms delay is the hint's lifetime once shown.
        hideTimer = Single.just(Unit)
            .delay(1500, TimeUnit.MILLISECONDS)
            .observeMainSingle()
            .subscribe { hide() }
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        // With no stored point nothing is shown, so nothing can be hit.
        val point = pointState.value.valueOrNull ?: return false
        val distance = (CBPointF(x - point.x, y - point.y)).length()
        // Strict comparison: point (100,100) and touch (103,104) give distance 5, which hits only
        // if hintRadius is above 5.
        return distance < hintRadius
    }

    fun hide() {
        widgetState.setValue(Opt.empty())
        pointState.setValue(Opt.empty())
        cancelHideTimer()
    }

    /**
     * Returns -1 when no scrap is shown.
     */
    fun getTargetZ() = widgetState.value.valueOrNull?.positioning?.z ?: -1

    override fun start() {
    }

    override fun stop() {
        disposables.dispose()
    }

    fun show(targetStratum: ParentScrap, touchPosition: CBPointF) {
        analytics.showImageScrapMenuHint()
        // A second show restarts the full 1.5 second countdown instead of keeping the first one.
        cancelHideTimer()
        widgetState.setValue(Opt(targetStratum))
        pointState.setValue(Opt(touchPosition))
        scheduleHide()
    }
}
