/*
 * Abstract touch listener that samples a previewSize square around the finger from the touched
 * view's drawing cache and passes a bitmap copy to onPreviewSampled while the finger is down or
 * moving. onTouch stores the point in a shared PointF and posts a sampling runnable to the main
 * looper, replacing any pending one. A chained nextListener receives every event first, and
 * suppress() makes events be ignored until the next ACTION_DOWN.
 */
package app.eyedropper

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.garviria.common.CBSize
import com.garviria.renrenex.util.toCBSize
import com.garviria.util.android.ext.copyRegionPixels
import java.lang.ref.WeakReference

abstract class EyedropperTouchListener(
    private val previewSize: Int,
    private val nextListener: EyedropperTouchListener? = null
) : View.OnTouchListener {

    /**
     * Runs on the main looper through updateRunnable and returns silently if the target view has
     * already been collected.
     */
    private fun samplePreview() {
        val previewView = targetView.get() ?: return

        previewView.isDrawingCacheEnabled = true
        val viewBitmap = previewView.drawingCache

        // Example: previewSize 40 at touch (100, 50) gives left 80 and top 30, and right and
        // bottom are then set to left+40 and top+40, so an odd previewSize still yields exactly
        // previewSize pixels per side.
        centerRectOn(sourceRect, touchPoint, previewSize / 2)
        val rect = Rect(sourceRect).apply {
            right = left + previewSize
            bottom = top + previewSize
        }
        // Squares reaching past the bitmap are skipped rather than clamped, so nothing is
        // delivered near the view's edges, and the drawing cache is turned off again.
        if (isOutOfBounds(rect, viewBitmap!!)) { // Rect is outside of the display area
            previewView.isDrawingCacheEnabled = false
            return
        }

        try {
            // viewPixels is kept across samples and reallocated only when the cache bitmap's size
            // changes.
            if (viewPixels == null ||
                viewBitmap.toCBSize() != bitmapSize) {
                // Re-allocate the pixel buffer whenever the bitmap size changes
                bitmapSize = viewBitmap.toCBSize()
                viewPixels = IntArray(bitmapSize.width * bitmapSize.height)
            }

            val copySourceRect = Rect(sourceRect).apply {
                right = left + previewSize
                bottom = top + previewSize
            }
            val pixels = viewBitmap.copyRegionPixels(
                copySourceRect,
                viewPixels!!,
                previewPixels
            )

            // The returned pixels are written into previewBitmap row by row, using the preview
            // width as the stride.
            previewBitmap.setPixels(
                pixels, 0, previewBitmap.width,
                0, 0, previewBitmap.width, previewBitmap.height
            )
            // `previewBitmap` is reused, so the callback gets a copy of it
            onPreviewSampled(touchPoint, previewBitmap.copy(previewBitmap.config, true))
        } catch (ignored: RuntimeException) {
        }

        previewView.isDrawingCacheEnabled = false
    }

    private fun isOutOfBounds(rect: Rect, viewBitmap: Bitmap): Boolean {
        return rect.left < 0
                || rect.right > viewBitmap.width
                || rect.top < 0
                || rect.bottom > viewBitmap.height
    }

    /**
     * Callback when user first touch screen
     */
    abstract fun onTouchDown(point: PointF)

    /**
     * Callback when user raise finger
     */
    abstract fun onReleased()

    /**
     * Callback when the snapshot of user's touched area is sampled
     */
    abstract fun onPreviewSampled(point: PointF, bitmap: Bitmap)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A weak reference, so the listener does not keep the last touched view alive.
     */
    private var targetView: WeakReference<View> = WeakReference(null)

    private val sourceRect: Rect = Rect()
    private val previewPixels = IntArray(previewSize * previewSize)
    private val touchPoint: PointF = PointF()
    private var viewPixels: IntArray? = null

    private var bitmapSize: CBSize = CBSize(0, 0)

    /**
     *  A boolean flag indicate whether the eye dropper should ignore any event should happen before
     *  the next [MotionEvent.ACTION_DOWN] event
     */
    private var suppressed: Boolean = false

    /**
     * Square Bitmap with width equal to height, which holds the preview image
     */
    private val previewBitmap: Bitmap = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888)

    private val updateRunnable = Runnable {
        samplePreview()
    }

    /**
     * Returns true, consuming the event, only when shouldHandle accepts it; the result of
     * nextListener is ignored.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        nextListener?.onTouch(view, motionEvent)

        if (!shouldHandle(view, motionEvent)) {
            return false
        }

        touchPoint.set(motionEvent.x, motionEvent.y)

        // Each down or move rebinds the target view and replaces any queued sample, so rapid moves
        // collapse into one sample taken at the latest touch point.
        if (motionEvent.action == MotionEvent.ACTION_DOWN || motionEvent.action == MotionEvent.ACTION_MOVE) {
            targetView = WeakReference(view)

            mainHandler.removeCallbacks(updateRunnable)
            mainHandler.post(updateRunnable)
        }

        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            onTouchDown(touchPoint)
        }

        return true
    }

    private fun shouldHandle(view: View, motionEvent: MotionEvent): Boolean {
        val x = motionEvent.x
        val y = motionEvent.y

        // ACTION_UP cancels the pending sample and calls onReleased before the bounds and
        // suppression checks, so a release is reported even outside the view or while suppressed.
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            mainHandler.removeCallbacks(updateRunnable)
            onReleased()
        }

        if (x < 0 || x > view.width || y < 0 || y > view.height) {
            return false
        }

        // While suppressed, only an ACTION_DOWN clears the flag and is handled; all other events
        // are dropped.
        if (suppressed) {
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                suppressed = false
            } else {
                return false
            }
        }

        return true
    }

    open fun suppress() {
        suppressed = true
    }
}
