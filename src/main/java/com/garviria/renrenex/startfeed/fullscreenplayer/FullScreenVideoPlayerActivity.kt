/*
 * Plays one video full screen and gives its playback position back to the caller. createIntent
 * packs the id, URL and start position. onCreate then loads a thumbnail, connects the TextureView
 * to the view model, subscribes to playback states and calls prepare. The view size and the
 * reported video size are combined to fit the picture. Back or the cover image finishes with a
 * result holding the same id, URL and current position.
 */
package com.garviria.renrenex.startfeed.fullscreenplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.garviria.common.CBSize
import com.garviria.renrenex.startfeed.R
import com.garviria.util.debug.recordException
import com.garviria.widget.util.VideoFit
import app.startfeed.ui.FullScreenPlayerBinding
import app.extras.ActivityLongExtra
import app.extras.StringExtraDelegate
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import java.io.FileNotFoundException
import com.jakewharton.rxrelay2.BehaviorRelay
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.video.playback.PlaybackState

class FullScreenVideoPlayerActivity : AppCompatActivity() {
    companion object Launcher {
        fun createIntent(
            context: Context,
            uuid: String,
            videoUrl: String,
            progressInMilli: Int,
        ): Intent {
            // Progress is stored as a Long, matching the Long type that startProgress is read
            // with.
            return Intent(context, FullScreenVideoPlayerActivity::class.java).apply {
                putExtra(ARG_VIDEO_UUID, uuid)
                putExtra(ARG_VIDEO_URL, videoUrl)
                putExtra(ARG_VIDEO_PROGRESS, progressInMilli.toLong())
            }
        }

        /**
         * The same three keys are reused for the result intent built in finishWithResult.
         */
        private const val ARG_VIDEO_UUID = "arg_video_uuid"
        private const val ARG_VIDEO_URL = "arg_video_url"
        private const val ARG_VIDEO_PROGRESS = "arg_video_progress"
    }

    private val uuid: String by StringExtraDelegate(ARG_VIDEO_UUID, "")
    private val videoUrl: String by StringExtraDelegate(ARG_VIDEO_URL, "")
    private val startProgress: Long by ActivityLongExtra(ARG_VIDEO_PROGRESS, 0L)

    /**
     * The view model also serves as the TextureView's surface listener and as the controller's
     * ownerPlayer.
     */
    private val viewModel: FullScreenPlayer by viewModel()

    private lateinit var binding: FullScreenPlayerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FullScreenPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideSystemUi()
        loadThumbnail()
        setUpVideoSurface()
        setUpPlayer()
        bindCloseButton()
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onResume() {
        // Play is requested before super.onResume, and pause before super.onPause.
        viewModel.play()
        super.onResume()
    }

    override fun onPause() {
        viewModel.pausePlayback()
        super.onPause()
    }

    private fun hideSystemUi() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Back and the cover image both end here, so the result reports the position at the moment of
     * closing.
     */
    private fun finishWithResult() {
        val resultUuid = uuid
        val resultVideoUri = videoUrl
        val resultProgressInMilli = viewModel.getPlaybackPosition()
        val data = Intent().apply {
            putExtra(ARG_VIDEO_UUID, resultUuid)
            putExtra(ARG_VIDEO_URL, resultVideoUri)
            putExtra(ARG_VIDEO_PROGRESS, resultProgressInMilli)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun setUpPlayer() {
        // The state subscription is made before prepare is called, so states emitted during
        // preparation reach the views.
        try {
            viewModel.stateObservable
                .subscribe {
                    when (it) {
                        PlaybackState.PREPARING -> {
                            binding.progressBar.isVisible = true
                            binding.thumbnailImage.isVisible = false
                        }
                        PlaybackState.PLAYING,
                        PlaybackState.PAUSED -> binding.thumbnailImage.isVisible = false
                        // The tap listener and the controller owner are attached only once READY
                        // arrives, so taps before that do nothing.
                        PlaybackState.READY -> {
                            binding.progressBar.isVisible = false
                            binding.thumbnailImage.isVisible = false
                            binding.textureView.setOnClickListener {
                                binding.controllerView.show(fromUserInteraction = true)
                            }
                            binding.controllerView.ownerPlayer = viewModel
                        }
                        // The thumbnail is shown again when playback ends.
                        PlaybackState.DONE -> binding.thumbnailImage.isVisible = true
                        else -> {
                            // do nothing
                        }
                    }
                }
                .addTo(disposables)
            viewModel.prepare(videoUrl, startProgress) {
                // The callback's video dimensions fill the second relay, which completes the pair
                // that applyVideoTransform needs.
                videoSizeSubject.accept(
                    CBSize(it.videoWidth, it.videoHeight)
                )
            }
        } catch (e: FileNotFoundException) {
            recordException(e)
            Toast.makeText(this, R.string.feed_player_error, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun loadThumbnail() {
        // Glide.with(this) ties the request to this activity's lifecycle.
        Glide.with(this)
            .load(videoUrl)
            .into(binding.thumbnailImage)
    }

    private fun bindCloseButton() {
        binding.coverImage.setOnClickListener {
            finishWithResult()
        }
    }

    // #region View Fitter

    private val videoMatrix = Matrix()
    /**
     * Behavior relays keep their latest value, so whichever size arrives second still pairs with
     * the first.
     */
    private val viewSizeSubject = BehaviorRelay.create<CBSize>()
    private val videoSizeSubject = BehaviorRelay.create<CBSize>()

    private fun setUpVideoSurface() {
        binding.textureView.surfaceTextureListener = viewModel

        // This runs once, before the first draw after layout, when the view has real dimensions.
        binding.textureView.doOnPreDraw {
            viewSizeSubject.accept(
                CBSize(
                    binding.textureView.width,
                    binding.textureView.height
                )
            )
        }

        // combineLatest emits only after both relays hold a value, and again on every new value.
        // The empty subscribe is enough because the combiner itself applies the transform.
        Observable.combineLatest(
            viewSizeSubject,
            videoSizeSubject,
            BiFunction { viewSize: CBSize, videoSize: CBSize ->
                applyVideoTransform(viewSize, videoSize)
            }
        ).subscribe().addTo(disposables)
    }

    private fun applyVideoTransform(viewSize: CBSize, videoSize: CBSize) {
        // One matrix is reused for every fit and then handed to the view.
        VideoFit.scale(videoMatrix, viewSize, videoSize, VideoFit.ScaleType.FIT_CENTER)
        binding.textureView.setTransform(videoMatrix)
    }
    // #endregion

    // #region Rx

    private val disposables = CompositeDisposable()
    // #endregion
}
