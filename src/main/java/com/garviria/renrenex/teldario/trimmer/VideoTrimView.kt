/*
 * Custom view for picking a trim range on a video: a scrolling strip of frame thumbnails, a pair
 * of draggable bars and a seeker line, all sharing one position mediator and time calculator. On
 * touch-down, the touch goes to whichever of the bar controller or the strip is hit, and scroll
 * and fling gestures are then forwarded to it. The mediator reports range and position changes,
 * and these become TrimmerListener callbacks. setVideo needs a nonzero thumbnail width on the
 * strip, and onSizeChanged is where the view hands the strip its thumbnail size.
 */
package com.garviria.renrenex.teldario.trimmer

import android.content.Context
import android.graphics.Canvas
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.withTranslation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.garviria.common.MediaTime
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.dpToPxFloat
import java.io.IOException

class VideoTrimView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val horizontalPadding = 24.dpToPx()
    private val barHeight = 64.dpToPx()

    /**
     * Width of one trim bar; onDraw and onSizeChanged count it on each side of the strip.
     */
    internal val trimmerBarWidth = 19.dpToPx()
    private val handleStrokeWidth = 3.dpToPxFloat()

    private val thumbPadding = 16.dpToPx()
    private val thumbStrokeWidth = 2.dpToPxFloat()

    private val seekerBarWidth = 24.dpToPxFloat()
    private val seekerHeight = 36.dpToPxFloat()

    private val timeScale = TrimTimeCalculator()
    private val trimmerPositionMediator = TrimPositionMediator(getContext(), timeScale)

    private val videoFrameStrip = TrimSlider(this, trimmerPositionMediator)
    private val seeker = SeekerIndicator(trimmerPositionMediator)
    private val timeIndicator = DebugInfoPainter()

    /**
     * Order matters for hit testing: the bar controller is added first, so it wins over the strip
     * where both claim a touch.
     */
    private val touchables = mutableListOf<TrimGestureHandler>()

    /**
     * Chosen on touch-down and kept for the rest of the gesture; when nothing was hit it is null
     * and no handle receives the moves.
     */
    private var selectedHandle: TrimGestureHandler? = null

    private var showSeeker = false
    private var currentTime: MediaTime = MediaTime.BEGINNING

    private lateinit var trimmerWindow: TrimBarController

    init {
        initialize(context)
    }

    companion object {
        val minDuration = MediaTime.Second(1)
        val maxDuration = MediaTime.Second(30)

        /**
         * Videos of 30 s or more step 1 s per thumbnail, so a 60 s video gets 60 steps; shorter
         * ones are split into 30 steps, so a 12 s video steps 12 s / 30.
         */
        private fun computeSeekStep(totalLength: MediaTime): MediaTime {
            return when {
                // large than 30 seconds videos
                // make 1 sec as thumbnail interval
                totalLength >= maxDuration -> minDuration

                // short videos
                // make the total thumbnails count to 30
                else -> totalLength / 30
            }
        }

        /**
         * Lets a dynamic animation drive the strip's slider position, with a redraw posted after
         * every value it sets.
         */
        val timeOffsetProperty: FloatPropertyCompat<VideoTrimView> =
                object : FloatPropertyCompat<VideoTrimView>("timeOffset") {
                    override fun getValue(view: VideoTrimView): Float {
                        return view.videoFrameStrip.sliderPosition
                    }

                    override fun setValue(view: VideoTrimView, value: Float) {
                        view.videoFrameStrip.sliderPosition = value
                        view.postInvalidate()
                    }
                }
    }

    private fun initialize(context: Context) {
        isClickable = true
        isFocusable = true

        trimmerWindow = TrimBarController(
                context, this, trimmerPositionMediator, horizontalPadding.toFloat(),
                handleStrokeWidth, thumbPadding, thumbStrokeWidth, seekerBarWidth, seekerHeight)

        touchables.add(trimmerWindow)
        touchables.add(videoFrameStrip)

        val listener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // Sent on every scroll event, not only the first, so listeners may see it many
                // times per drag.
                trimmerListener?.onDragStart()

                // distanceX is truncated to whole pixels before the handle sees it.
                selectedHandle?.onScroll(distanceX.toInt())
                postInvalidate()
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                trimmerListener?.onDragStart()

                selectedHandle?.onFling(velocityX)
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        }
        val detector = GestureDetector(context, listener)

        // The handle is selected before it gets the event, so the touch-down that selects it also
        // reaches it; the detector's result is what this listener returns.
        setOnTouchListener { v, ev ->
            selectHandleAt(ev)
            selectedHandle?.onTouchEvent(ev)
            detector.onTouchEvent(ev)
        }

        // Each range change reported by the mediator first sends onDragEnd, then goes through
        // applyRange.
        trimmerPositionMediator.onRangeChanged = { start, end ->
            trimmerListener?.onDragEnd()

            applyRange(start, end)
        }

        trimmerPositionMediator.onPositionChanged = { position ->
            trimmerListener?.onSeek(position)
        }
    }

    private fun selectHandleAt(event: MotionEvent) {

        if (event.action == MotionEvent.ACTION_DOWN) {
            // Only touch-down changes the selection; firstOrNull takes the first touchable whose
            // hitTest passes.
            selectedHandle = touchables.firstOrNull { touchable ->
                touchable.hitTest(event.x, event.y)
            }
        }
    }

    private fun applyRange(startTime: MediaTime, endTime: MediaTime) {
        trimmerListener?.onRangeChanged(startTime, endTime)

        timeIndicator.startTime = startTime
        timeIndicator.endTime = endTime
    }

    /**
     * Runs with the strip as receiver, so thumbnailWidth, loadThumbnails and createLayout below
     * are the strip's members.
     */
    @Throws(IOException::class)
    fun setVideo(path: String, videoRatio: Float, totalLength: MediaTime,
                 startTime: MediaTime, endTime: MediaTime)
            : Unit = videoFrameStrip.run {

        // Throws IllegalArgumentException while the strip's thumbnail width is still zero.
        require(thumbnailWidth != 0f)

        val thumbnailInterval = computeSeekStep(totalLength)

        trimmerPositionMediator.setFilePath(path)

        timeScale.currentTime = totalLength
        timeScale.timelineLength = thumbnailInterval

        loadThumbnails(Uri.parse(path), videoRatio, totalLength, thumbnailInterval)

        val setting = createLayout(totalLength, startTime, endTime, timeScale)
        val sliderOffset = setting.sliderOffset
        val leftOffset = setting.leftBarOffset
        val rightOffset = setting.rightBarOffset

        // The mediator, the strip and the bars all receive the same offsets from createLayout, so
        // they start out in agreement.
        trimmerPositionMediator.scrollPosition = sliderOffset
        trimmerPositionMediator.endOffset = rightOffset
        trimmerPositionMediator.startOffset = leftOffset

        videoFrameStrip.sliderPosition = sliderOffset
        trimmerWindow.setRightPosition(rightOffset)
        trimmerWindow.setLeftPosition(leftOffset)
    }

    fun setCurrentTime(time: MediaTime) {
        // position of the time in timeline - scroll offset
        currentTime = time
        // Converts the time to a timeline x and subtracts the scroll; a time at 500 px with the
        // slider at 200 puts the seeker at 300.
        seeker.position = timeScale.timeToPosition(time) - videoFrameStrip.sliderPosition
        postInvalidate()
    }

    /**
     * Nothing is invalidated here, so the change appears on the next draw.
     */
    fun setSeekerVisible(isVisible: Boolean) {
        seeker.visible = isVisible
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Frees the thumbnails and stops bar animation so nothing runs after detach, then frees the
        // extractor that snaps the handles to sync frames.
        videoFrameStrip.release()
        trimmerWindow.cancelAnimation()
        trimmerPositionMediator.release()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // draw elements

        with(canvas) {
            // timeline stripe
            val scrollViewOffset = horizontalPadding + trimmerBarWidth
            // The strip starts after the left padding and one trim bar, 24 + 19 = 43 dp from the
            // left edge.
            withTranslation(scrollViewOffset.toFloat(), 0f) {
                videoFrameStrip.drawThumbnails(canvas)
            }

            // trim slider
            trimmerWindow.draw(canvas)

            // seeker
            val offset = horizontalPadding + thumbPadding
            // The seeker's x is measured from padding plus thumb padding, 24 + 16 = 40 dp.
            withTranslation(offset.toFloat(), 0f) {
                seeker.draw(canvas)
            }

            // time indicator
            if (showSeeker) {
                // The painter's offset, time and seeker position are refreshed right before each
                // draw.
                timeIndicator.apply {
                    timeOffset = videoFrameStrip.sliderPosition
                    currentTime = this@VideoTrimView.currentTime
                    seekerPosition = seeker.position

                    drawDebugInfo(canvas)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // At one pixel per dp and a width of 1080, the window is 1080 − 2 × 43 = 994 and the
        // available width is 1080 − 48 = 1032.
        val maxWindowWidth = width - (horizontalPadding + trimmerBarWidth) * 2
        val availableWidth = width - horizontalPadding * 2

        // Sized so that 30 thumbnails fill the window (994 / 30 + 1 ≈ 34.1), which matches the 30
        // steps computeSeekStep picks for videos under 30 s.
        videoFrameStrip.setThumbnailLayout(
                thumbnailHeight = barHeight,
                thumbnailWidth = maxWindowWidth.toFloat() / 30 + 1,
                windowWidth = maxWindowWidth.toFloat())

        timeScale.thumbSliderWidth = maxWindowWidth
        trimmerWindow.onSizeChanged(availableWidth, barHeight)
    }

    /**
     * Optional; every callback is skipped while it is null.
     */
    var trimmerListener: TrimmerListener? = null

    interface TrimmerListener {
        /**
         * Fired on each scroll and fling event, so it can arrive repeatedly within one drag.
         */
        fun onDragStart()

        fun onRangeChanged(startTime: MediaTime, endTime: MediaTime)

        fun onSeek(focusTime: MediaTime)

        /**
         * Sent from the mediator's range callback, just before onRangeChanged.
         */
        fun onDragEnd()
    }
}
