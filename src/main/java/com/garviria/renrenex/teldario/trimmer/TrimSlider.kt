/*
 * The horizontally scrolling strip of video thumbnails. Touch, scroll and fling events pass
 * through SliderState, which calls back into cancelAnimations, fling and snapTo. sliderPosition is
 * the scroll offset in pixels, clamped to [0, maxPosition] by scrolling and bounded during flings.
 * setThumbnailLayout must come before loadThumbnails, which sizes frames from the stored
 * dimensions and sets maxPosition. Snapping writes the snapped scroll into the mediator and
 * reports the new range when the animation ends.
 */
package com.garviria.renrenex.teldario.trimmer

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.net.Uri
import android.view.MotionEvent
import androidx.dynamicanimation.animation.FlingAnimation
import com.garviria.common.MediaTime
import com.garviria.util.rxutil.subscribeIoObservable
import media.frames.Releasable
import media.frames.VideoFrame
import media.frames.VideoFrameExtractor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.CopyOnWriteArraySet

class TrimSlider(
    private val trimView: VideoTrimView,
    private val positionMediator: TrimPositionMediator
) : TrimGestureHandler {

    val minPosition: Float = 0f
    var maxPosition: Float = 0f
        private set

    var sliderPosition = 0f

    private var thumbnailHeight = 0
    private var frameExtractor: Releasable? = null
    var thumbnailWidth = 0f
        private set
    private var windowWidth = 0f

    private var flingAnimation: FlingAnimation? = null
    private var snapAnimator: ValueAnimator? = null

    private var timePerThumbnail: MediaTime = VideoTrimView.minDuration
    private var state: SliderState = SliderState.IdleState

    /**
     * Frames are added from the extractor subscription while drawing iterates. A copy-on-write set
     * lets each draw walk a stable snapshot.
     */
    private val thumbnails = CopyOnWriteArraySet<VideoFrame>()
    private val disposables = CompositeDisposable()

    /**
     * Only time beyond maxDuration is scrollable. Example: a video 12 s over maxDuration with
     * thumbnailWidth 80 gives 960 px.
     */
    private fun timeToPixels(totalLength: MediaTime): Float {
        return if (totalLength <= VideoTrimView.maxDuration) {
            0f
        } else {
            (totalLength - VideoTrimView.maxDuration).timeInSecond * thumbnailWidth
        }
    }

    fun cancelAnimations() {
        flingAnimation?.cancel()
        snapAnimator?.cancel()
    }

    override fun onTouchEvent(motionEvent: MotionEvent) {
        // execute runs even when the state is unchanged, which is why ScrollState clears its delta
        // after use.
        state.onTouch(motionEvent)?.let { state = it }
        state.execute(this)
    }

    override fun onScroll(distanceX: Int) {
        // Throws if the current state does not accept scrolls, for example IdleState.
        state = state.onScroll(distanceX)
        state.execute(this)
    }

    /**
     * Only the vertical band of the thumbnail strip counts; x is ignored.
     */
    override fun hitTest(x: Float, y: Float) = y > 0 && y < thumbnailHeight

    override fun onFling(velocityX: Float) {
        state = state.onFling(velocityX)
        state.execute(this)
    }

    /**
     * Reading this has side effects: it seeks the extractor and stores the snapped value as the
     * mediator's scrollPosition.
     */
    val snappedPosition: Float
        get() {
            val position = positionMediator.getClampedStart(sliderPosition)

            positionMediator.scrollPosition = position
            return position
        }

    fun setThumbnailLayout(thumbnailHeight: Int, thumbnailWidth: Float, windowWidth: Float) {
        this.thumbnailHeight = thumbnailHeight
        this.thumbnailWidth = thumbnailWidth
        this.windowWidth = windowWidth
    }

    fun drawThumbnails(canvas: Canvas) {
        for (thumbnail in thumbnails) {
            // Thumbnails are spaced thumbnailWidth - 1 apart. For example, the frame at 3 *
            // timePerThumbnail with width 81 and sliderPosition 100 lands at 240 - 100 = 140.
            val x =
                (thumbnail.time / timePerThumbnail * (thumbnailWidth - 1)) - sliderPosition
            canvas.drawBitmap(thumbnail.bitmap, x, 0f, null)
        }
    }

    fun release() {
        // Animations are stopped first so no listener fires against released resources. Clearing
        // the disposables ends frame delivery.
        cancelAnimations()
        frameExtractor?.release()
        disposables.clear()
    }

    fun loadThumbnails(
        uri: Uri,
        videoRatio: Float,
        totalLength: MediaTime,
        timePerThumbnail: MediaTime
    ) {
        maxPosition = timeToPixels(totalLength)
        this.timePerThumbnail = timePerThumbnail

        val frameExtractor = VideoFrameExtractor(trimView.context, uri)
        // Frames are decoded at the video's aspect ratio for the strip height and scaled to one
        // thumbnail's width.
        frameExtractor.setFrameSize((thumbnailHeight * videoRatio).toInt(), thumbnailHeight)
        frameExtractor.setTargetSize(thumbnailWidth, thumbnailHeight.toFloat())
        frameExtractor.getFrames(MediaTime.BEGINNING.timeInMicro, totalLength.timeInMicro, timePerThumbnail.timeInMicro)
            .subscribeIoObservable()
            .subscribe {
                thumbnails.add(it)
                // postInvalidate schedules a redraw and may be called off the UI thread.
                trimView.postInvalidate()
            }
            .addTo(disposables)

        this.frameExtractor = frameExtractor
    }

    fun fling(velocityX: Float) {
        cancelAnimations()

        // The velocity is negated, so a rightward swipe lowers the offset. The fling is bounded to
        // the same range that moveSlider clamps to.
        flingAnimation = FlingAnimation(trimView, VideoTrimView.timeOffsetProperty)
            .setStartVelocity(-velocityX)
            .setFriction(0.7f)
            .setMinValue(minPosition)
            .setMaxValue(maxPosition)
            .addEndListener { _, canceled, _, _ ->
                if (!canceled) {
                    // Only a fling that ends on its own moves FlingState to SnapState and snaps. A
                    // fling cancelled by a new touch leaves PressedState in charge.
                    state = state.onFingerUp()
                    state.execute(this)
                }
            }

        flingAnimation?.start()
    }

    fun snapTo(snapX: Float) {
        cancelAnimations()

        snapAnimator = ValueAnimator.ofFloat(sliderPosition, snapX)
            .apply {
                duration = 300
                addUpdateListener {
                    sliderPosition = it.animatedValue as Float
                    trimView.postInvalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        // onAnimationEnd also fires after cancel, so the range is reported even
                        // when a touch interrupts the snap.
                        positionMediator.notifyRangeChanged()
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }

                })
                start()
            }
    }
}
