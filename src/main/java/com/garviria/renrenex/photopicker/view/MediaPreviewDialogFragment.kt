/*
 * Shows one image or looping video from a URL inside a dialog card and lets the user tap the card,
 * or drag it downward, to close it. newInstance stores the URL under the video key for a Video and
 * under the image key otherwise. onCreateDialog builds the content, which picks image or video,
 * and gesture setup waits for the first pre-draw so the card has a measured size. All gesture
 * subscriptions share one touch stream and live in a CompositeDisposable that is disposed when the
 * dialog is dismissed.
 */
package com.garviria.renrenex.photopicker.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import app.extras.FragmentStringArgument
import res.R
import app.ui.binding.VideoPageBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.Video
import com.garviria.renrenex.touch.CTouch
import com.garviria.renrenex.touch.gestureTransforms
import com.garviria.renrenex.touch.tapsWithPressDuration
import com.garviria.util.ScreenUtils
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.rxutil.subscribeIoObserveMainObservable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.inject

import ui.popup.TouchDismissDialog

class MediaPreviewDialogFragment : DialogFragment() {
    private val imageUrl: String by FragmentStringArgument(ARG_IMAGE_URL, "")
    private val videoUrl: String by FragmentStringArgument(ARG_VIDEO_URL, "")
    var onDismissCallback: (() -> Unit)? = null

    /**
     * Assigned in createContentView; reading binding before then throws.
     */
    private var _binding: VideoPageBinding? = null
    private val binding: VideoPageBinding
        get() = _binding!!

    private val disposables = CompositeDisposable()
    private val analytics: AnalyticsEvents by inject()

    companion object {
        fun newInstance(mediaInfo: ImageInfo): MediaPreviewDialogFragment {
            return MediaPreviewDialogFragment().apply {
                arguments = Bundle().apply {
                    when (mediaInfo) {
                        is Video -> putString(ARG_VIDEO_URL, mediaInfo.url)
                        else -> putString(ARG_IMAGE_URL, mediaInfo.url)
                    }
                }
            }
        }

        // Damps the raw downward drag to 40% and clamps it, e.g. 500 becomes 200 and 1500 is
        // capped at 480.00003.
        private fun swipeToViewShift(transformY: Float): Float =
            (transformY * 0.4f).coerceIn(0.0f, 480.00003f)

        private const val ARG_IMAGE_URL = "arg_image_url"
        private const val ARG_VIDEO_URL = "arg_video_url"
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadImage() {
        val imageView = binding.thumbnailImage.apply {
            isVisible = true
        }.also {
            binding.videoView.isVisible = false
        }

        Glide.with(imageView).let { request ->
            request.load(imageUrl).listener(
                object : RequestListener<Drawable> {
                    // Returning false here and in onResourceReady leaves Glide to update the
                    // target as usual.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Check image dimension ratio; if the image is narrower than the screen,
                        // wrap the card width instead of filling the screen
                        val imageHeight = (resource as? BitmapDrawable)?.bitmap?.height ?: 0
                        val imageWidth = (resource as? BitmapDrawable)?.bitmap?.width ?: 0
                        // A non-bitmap drawable gives 0/0 = NaN, which fails the later < test.
                        // Zero width gives 0, excluded by the != 0 check. Zero height gives
                        // Infinity, which is never below screenRatio.
                        val imageRatio = imageWidth.toFloat() / imageHeight

                        // For example, a root 900 wide on a 1080 screen gives 0.833, and a 600x800
                        // image has ratio 0.75, so the card switches to wrap-content width.
                        val screenRatio =
                            binding.root.width.toFloat() / ScreenUtils.getScreenWidth()

                        if (imageRatio != .0f && imageRatio < screenRatio) {
                            val params = binding.cardView.layoutParams as ConstraintLayout.LayoutParams
                            params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                            binding.cardView.layoutParams = params
                        }

                        return false
                    }
                }
            ).into(imageView)
        }
    }

    private fun playVideo() {
        binding.thumbnailImage.isVisible = false
        binding.videoView.apply {
            isVisible = true
            setVideoPath(videoUrl)
            setOnPreparedListener { player ->
                player.isLooping = true
                // start() resolves to the VideoView, since the listener lambda has no receiver of
                // its own.
                start()
            }
        }
    }

    private fun createContentView(context: Context): View {
        _binding = VideoPageBinding.bind(
            LayoutInflater.from(context).inflate(R.layout.video_page, null, false)
        )
        // An image URL wins over a video URL. With neither, dismiss is requested but the inflated
        // root is still returned.
        if (imageUrl.isNotNullOrEmpty()) {
            loadImage()
        } else if (videoUrl.isNotNullOrEmpty()) {
            playVideo()
        } else {
            dismiss()
        }

        // Waiting for pre-draw lets the card's y, width and height be read after layout.
        binding.root.doOnPreDraw { setupSwipeGestures() }
        return binding.root
    }

    // Tap the card, or swipe it down far enough, to dismiss the dialog.
    private fun setupSwipeGestures() {

        // Resting y of the card, captured by the subscribers below and updated at touch time
        // further down.
        var photoCardY = binding.cardView.y
        val photoCardHalfX = binding.cardView.width / 2
        val photoCardBottomY = binding.cardView.height.toFloat()

        // share lets the subscribers below use one touch source.
        val touchStream = CTouch.observeTouches(binding.cardView).share()

        // Pivoting at bottom-centre makes the card shrink toward its bottom edge as it is dragged.
        ViewCompat.setPivotX(binding.cardView, photoCardHalfX.toFloat())
        ViewCompat.setPivotY(binding.cardView, photoCardBottomY)

        touchStream.tapsWithPressDuration().subscribe {
                onDismissCallback?.invoke()
                dismiss()
            }
            .addTo(disposables)

        // Each gesture becomes a running total of its downward moves, starting at 0. Moves with
        // negative y are dropped, so they do not shrink the total. The result is shared between
        // the live-drag and release subscribers.
        touchStream.map { touches ->
            touches.gestureTransforms()
                .filter { it.move.y >= 0 }
                .scan(.0f) { acc, transform -> acc + transform.move.y }
        }
            .subscribeIoObserveMainObservable()
            .share()
            .apply {
                // switchMap follows only the newest gesture. skipLast(5) holds back that gesture's
                // last five shifts, so they are never applied.
                switchMap { shifts ->
                    shifts
                        .map { shift -> swipeToViewShift(shift) }
                        .skipLast(5)
                }
                    .subscribeIoObserveMainObservable()
                    .subscribe { shift ->
                        val scaled =
                            (1.0f - (shift / 400) * (1f - .8f)).coerceIn(.8f, 1f)
                        // Scale falls linearly from 1 at shift 0 to 0.8 at shift 400, e.g. 0.9 at
                        // shift 200. It stays clamped to 0.8 beyond that.
                        ViewCompat.setScaleX(binding.cardView, scaled)
                        ViewCompat.setScaleY(binding.cardView, scaled)
                        binding.cardView.y = photoCardY + shift
                    }
                    .addTo(disposables)

                // Takes each gesture's final raw total, or 0 if it emitted nothing. That total is
                // not damped, so a raw drag over 400 dismisses, which is a visible shift above
                // 160.
                flatMapSingle { shiftStream ->
                    shiftStream.last(0.0f)
                }.delay(10, TimeUnit.MILLISECONDS)
                    .subscribeIoObserveMainObservable()
                    .subscribe { shift ->
                    if (shift > 400) {
                        dismiss()
                    } else {
                        ViewCompat.setScaleX(binding.cardView, 1f)
                        ViewCompat.setScaleY(binding.cardView, 1f)
                        // Below the threshold, the card snaps back to full size at its resting y.
                        binding.cardView.y = photoCardY
                    }
                }.addTo(disposables)
            }

        // When the card nearly fills the root view, keep its resting position within bounds
        touchStream.subscribe { touch ->
            if (binding.root.height < binding.cardView.height + 200f) {
                // Half of the leftover height, kept within 0 to 100. For example, root 1000 and
                // card 900 give 50, while root 800 and card 900 give 0.
                photoCardY =
                    ((binding.root.height - binding.cardView.height) / 2f).coerceIn(
                        0.0f,
                        100.0f
                    )
            }
        }
            .addTo(disposables)
    }

    /**
     * Disposing ends every gesture subscription; anything added to a disposed CompositeDisposable
     * is disposed immediately.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        disposables.dispose()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The content view, along with any early dismiss it triggers, is built before the dialog
        // exists.
        return TouchDismissDialog.create(requireContext(), createContentView(requireContext()))
    }
}
