/*
 * Previews a video and lets the user choose a start time, an end time and a mute setting, then
 * returns them to the caller as an activity result. Launch values arrive as intent extras built by
 * createIntent, and onCreate copies them into the view model and wires the trimmer. Each onStart
 * re-registers the prepared listener, which sizes the preview, starts a 100 ms position poll and
 * binds the view model's LiveData to the new player. Trim range, play state and mute are held in
 * the view model, while the player reference is cleared in onStop. All seeks go through seekTo,
 * which picks a queued seek or a plain MediaPlayer seek from an experiment flag.
 */
package com.garviria.renrenex.teldario

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garviria.common.MediaTime
import com.garviria.renrenex.teldario.trimmer.VideoTrimView
import com.garviria.util.MediaPlayerSeekQueue
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import com.garviria.util.debug.logIssue
import com.garviria.util.file.FileUtils
import experiment.Experiment
import app.extras.ActivityBooleanExtra
import app.extras.ActivityIntExtra
import app.extras.ActivityStringExtra
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.util.isWithinTolerance
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.TimeUnit
import resourceids2.PlayState
import resourceids2.TrimVideoViewModel
import teldario.VideoTrimBinding

class TrimVideoActivity : AppCompatActivity() {
    private lateinit var binding: VideoTrimBinding

    private val videoPath: String? by ActivityStringExtra("videoPath", "")
    private val initialStartTime: Int by ActivityIntExtra("start", 0)
    /**
     * Falls back to 15000 ms when the extra is absent; initTrimState rejects an end of 0.
     */
    private val initialEndTime: Int by ActivityIntExtra("end", 15000)
    private val initialMute: Boolean by ActivityBooleanExtra("isMute", false)
    private val hasUnMutedVideo: Boolean by ActivityBooleanExtra(
        "hasUnMutedVideo",
        false
    )

    private val state: TrimVideoViewModel by viewModel()

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Stays true for the activity's lifetime, so the trimmer is initialised on the first prepare
     * only.
     */
    private var isTrimmerSet = false
    private val disposables = CompositeDisposable()
    /**
     * Holds the subscriptions made in the prepared listener; onStop clears it so that each onStart
     * begins with none.
     */
    private val stopDisposables = CompositeDisposable()

    /**
     * Receives the player on each prepare and is released in onStop; seekTo uses it only on the
     * variant B path.
     */
    private val videoPlayerHelper = MediaPlayerSeekQueue()
    private val accurateSeekFlag =
        ServiceLocator.get<Experiment>(Experiment::class.java, "video_accurate_seek_rollout")

    companion object {
        fun createIntent(
            context: Context,
            filePath: String,
            isMute: Boolean,
            startTime: Int,
            endTime: Int,
            hasUnMutedVideo: Boolean
        ): Intent {
            // These keys must match the delegates at the top of the class; returnResult reuses
            // "isMute", "start" and "end" for the result.
            return Intent(context, TrimVideoActivity::class.java).apply {
                putExtra("videoPath", filePath)
                putExtra("isMute", isMute)
                putExtra("start", startTime)
                putExtra("end", endTime)
                putExtra("hasUnMutedVideo", hasUnMutedVideo)
            }
        }
    }

    private fun updateCurrentPosition() {
        val currentPosition = binding.videoPreview.currentPosition
        // Clamps to at least 1 ms, so a position of 0 is posted as 1.
        state.currentTime.postValue(MediaTime.MilliSecond(if (currentPosition < 1) 1 else currentPosition))
    }

    private fun setupPreparedListener() {
        binding.videoPreview.setOnPreparedListener { mediaPlayer ->
            this.mediaPlayer = mediaPlayer
            videoPlayerHelper.setMediaPlayer(mediaPlayer)
            // A new player is created after each prepare, so it starts with the volume taken from
            // the current mute state.
            val volume = if (state.isMuted.value == true) 0f else 1f
            mediaPlayer.setVolume(volume, volume)

            // For example, a 1920x1080 video gives 1.778, while a 1080x1920 view gives 0.5625.
            val videoRatio = mediaPlayer.videoWidth / mediaPlayer.videoHeight.toFloat()
            val viewRatio = binding.videoPreview.width / binding.videoPreview.height.toFloat()

            if (!videoRatio.isWithinTolerance(viewRatio, 0.01f)) {
                val lp = binding.videoPreview.layoutParams

                // A wider video is fitted to the view's width: with a 1080-wide view and a
                // 1920x1080 video, the height becomes 1080 / 1920 * 1080 = 607.
                if (videoRatio > viewRatio) {
                    lp.height =
                        (binding.videoPreview.width.toFloat() / mediaPlayer.videoWidth * mediaPlayer.videoHeight).toInt()
                    lp.width = 0
                } else {
                    lp.height = 0
                    lp.width =
                        (binding.videoPreview.height.toFloat() / mediaPlayer.videoHeight * mediaPlayer.videoWidth).toInt()
                }

                binding.videoPreview.layoutParams = lp
                binding.videoPreview.requestLayout()
            }

            // Set up once: a later prepare, after onStop and onStart, keeps the range the user
            // trimmed.
            if (!isTrimmerSet) {
                isTrimmerSet = true
                initTrimmer(videoRatio, MediaTime.MilliSecond(mediaPlayer.duration))
            }

            // Polls the position every 100 ms and pushes it to both the view model and the
            // trimmer's seeker until onStop clears it.
            val playbackDisposable = createPositionStream().subscribe {
                val time = MediaTime.MilliSecond(it)
                state.setCurrentTime(time)
                binding.trimView.setCurrentTime(time)
            }
            playbackDisposable.addTo(stopDisposables)

            val seekDisposable = state.seekRequests
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Every request jumps to the trim start and ignores the emitted value;
                    // startTime must already be set.
                    seekTo(state.startTime.value!!.timeInMilli)
                }

            seekDisposable.addTo(stopDisposables)

            mediaPlayer.setOnErrorListener { _, what, extra ->
                logIssue(
                    TrimVideoPreviewException("Video preview error - what: $what, extra: $extra"),
                    Logger.Level.ERROR
                ) {
                    addCustom("mp_error_what", what)
                    addCustom("mp_error_extra", extra)
                }
                // Returning false marks the error as unhandled, so MediaPlayer then calls the
                // completion listener, which seeks back to the trim start.
                false
            }

            // Loops playback: on reaching the end, seek to the trim start and resume playback.
            binding.videoPreview.setOnCompletionListener { player ->
                seekTo(state.startTime.value!!.timeInMilli) {
                    player.start()
                }
            }

            // Prepare runs again after each onStart, so the old observers are removed first to
            // stop duplicates from piling up.
            state.startTime.removeObservers(this)
            state.playState.removeObservers(this)
            state.isMuted.removeObservers(this)

            // LiveData delivers its current value on observe, so the new player seeks to the trim
            // start straight away.
            state.startTime.observe(this) {
                seekTo(it.timeInMilli)
            }

            state.playState.observe(this) {
                updateUi(it)
            }

            state.isMuted.observe(this) { isMuted ->
                val unmuteLevel = if (isMuted == true) 0f else 1f
                mediaPlayer.setVolume(unmuteLevel, unmuteLevel)
                // A checked toggle means sound is on. The toggle is set only when it disagrees
                // with the state; for example, isMuted true with the toggle checked unchecks it.
                // The toggle's listener then writes the same value back.
                if (isMuted == binding.toggle.isChecked) {
                    binding.toggle.isChecked = !isMuted
                }
            }
        }
    }

    private fun updateUi(playState: PlayState?) {
        // A null play state, or any other value, leaves the player untouched.
        when (playState) {
            PlayState.PAUSE -> {
                binding.videoPreview.pause()
                binding.btnPlayIcon.visibility = View.VISIBLE
                binding.trimView.setSeekerVisible(false)
            }

            PlayState.PLAY -> {
                binding.videoPreview.start()
                binding.btnPlayIcon.visibility = View.GONE
                binding.trimView.setSeekerVisible(true)
            }

            else -> Unit
        }

    }

    /**
     * thenDo runs after the seek completes on the variant A path, and right after the seek is
     * queued on the variant B path.
     */
    private fun seekTo(millisecond: Long, thenDo: (() -> Unit)? = null) {
        // Here thenDo runs right after queueing, before the seek finishes.
        if (accurateSeekFlag.isVariantB) {
            // variant_b (開) 用 video queue 的方式實做精確 seek
            videoPlayerHelper.seekTo(millisecond)
            thenDo?.invoke()
            return
        }

        // variant_a (關) 用原本呼叫 seekTo(millisecond) 的方式

        val mediaPlayer = this.mediaPlayer ?: return

        val onSeekCompleteListener = object : MediaPlayer.OnSeekCompleteListener {
            override fun onSeekComplete(mp: MediaPlayer) {
                // Removes itself, so each listener fires for one seek only.
                mediaPlayer.setOnSeekCompleteListener(null)
                thenDo?.invoke()

            }
        }
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener)
        // The milliseconds are narrowed to Int for the MediaPlayer API.
        mediaPlayer.seekTo(millisecond.toInt())
    }

    private fun initTrimmer(videoRatio: Float, totalLength: MediaTime) {
        try {
            // Uses the launch extras, not the view model's range, because it runs only on the
            // first prepare.
            binding.trimView.setVideo(
                videoPath!!,
                videoRatio,
                totalLength,
                MediaTime.MilliSecond(initialStartTime),
                MediaTime.MilliSecond(initialEndTime)
            )
        } catch (ex: Exception) {
            logException(ex)
            showErrorDialog()
        }
    }

    private fun setupVideoView() {
        // If the path is unusable, no video is set, so the prepared listener never fires and the
        // error dialog is the only way out.
        if (!FileUtils.isUrlAvailable(this, videoPath)) {
            showErrorDialog()
            return
        }

        binding.videoPreview.setVideoPath(videoPath)

        binding.videoPreview.setOnClickListener {
            val mediaPlayer = mediaPlayer ?: return@setOnClickListener

            // The next state comes from the player's actual state, not from the stored play state.
            state.playState.postValue(
                if (mediaPlayer.isPlaying) {
                    PlayState.PAUSE
                } else {
                    PlayState.PLAY
                }
            )
        }
    }

    private fun initTrimState() {
        // An end time of 0 is treated as an unusable range.
        if (initialEndTime == 0) {
            showErrorDialog()
            return
        }

        state.setTrimRange(MediaTime.MilliSecond(initialStartTime), MediaTime.MilliSecond(initialEndTime))
        state.currentTime.postValue(MediaTime.MilliSecond(initialStartTime))
        state.isMuted.postValue(initialMute)

        state.videoTitle.observe(this) {
            binding.endTimeText.text = it
        }
    }

    private fun returnResult() {
        val intent = Intent().apply {
            // The three values are read with !!, so initTrimState must have set them before Done
            // is pressed.
            putExtra("isMute", state.isMuted.value!!)
            putExtra(
                "start",
                state.startTime.value!!.timeInMilli.toInt()
            )
            putExtra(
                "end",
                state.endTime.value!!.timeInMilli.toInt()
            )
        }
        setResult(Activity.RESULT_OK, intent)
    }

    private fun setupViews() {
        val title = findViewById<TextView>(R.id.video_trim_title)
        val doneButton = findViewById<ImageView>(R.id.video_trim_done)
        val cancelButton = findViewById<ImageView>(R.id.video_trim_cancel)
        title.text = getString(R.string.video_editing)

        doneButton.setOnClickListener {
            returnResult()
            finish()
        }

        cancelButton.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        binding.toggle.setOnCheckedChangeListener { _, isChecked ->
            if (hasUnMutedVideo && isChecked) {
                showUnmuteConfirmDialog()
            } else {
                state.isMuted.value = !isChecked
            }
        }
    }

    private fun showUnmuteConfirmDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.video_unmute_dialog_title))
            .setPositiveButton(getString(R.string.ok)) { _, _ -> state.isMuted.value = false }
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> binding.toggle.isChecked = false }
            .setOnCancelListener { binding.toggle.isChecked = false }
            .show()
    }

    private fun showErrorDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.video_parsing_failed)
            .setPositiveButton(R.string.ok) { _, _ ->
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            .show()
    }

    //
    // lifecycle
    /////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoTrimBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViews()
        initTrimState()
        setupVideoView()

        // Dragging pauses playback and hides the seeker, and a change in range or focus moves the
        // player to the new time.
        binding.trimView.trimmerListener = object : VideoTrimView.TrimmerListener {
            override fun onDragStart() {
                binding.trimView.setSeekerVisible(false)
                state.playState.postValue(PlayState.PAUSE)
                state.setDragging(true)
            }

            override fun onRangeChanged(startTime: MediaTime, endTime: MediaTime) {
                // Seeks before storing the range; the startTime observer then seeks again to the
                // same start.
                seekTo(startTime.timeInMilli)
                state.setTrimRange(startTime, endTime)
            }

            override fun onSeek(focusTime: MediaTime) {
                seekTo(focusTime.timeInMilli)
            }

            override fun onDragEnd() {
                state.setDragging(false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopPlayback releases the VideoView's player.
        binding.videoPreview.stopPlayback()
        disposables.clear()
    }

    override fun onPause() {
        super.onPause()
        updateCurrentPosition()
        // Posting PAUSE lets the playState observer pause the player and show the play icon.
        state.playState.postValue(PlayState.PAUSE)
    }

    override fun onStart() {
        super.onStart()
        setupPreparedListener()
    }

    override fun onStop() {
        super.onStop()
        // Clearing the player makes seekTo's variant A path and the tap handler do nothing until
        // the next prepare.
        mediaPlayer = null
        videoPlayerHelper.release()
        stopDisposables.clear()
    }

    //
    // Rxs
    /////////////////////////////////////////////////////
    private fun createPositionStream(): Observable<Long> {
        // The interval ticks off the main thread, so the VideoView is read only after switching to
        // the main thread.
        return Observable.interval(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { binding.videoPreview.currentPosition.toLong() }
    }
}
