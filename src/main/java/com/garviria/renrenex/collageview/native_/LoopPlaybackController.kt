/*
 * Loops a MediaPlayer between startTime and endTime without its built-in looping: loop stores the
 * bounds and seeks, and startPlayback starts playback and a 100 ms poll on the main thread. The
 * poll seeks back to startTime whenever the position leaves the range. seeking pauses the poll
 * while a seek is in flight, and pendingSeek lets it wait for playback to reach startTime after a
 * seek. attachPlayer must come first; until then the calls that drive the player have no effect on
 * playback.
 */
package com.garviria.renrenex.collageview.native_

import android.media.MediaPlayer
import app.util.tryOrNull
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.disposeIfNotNull
import com.garviria.util.seekAndThen
import experiment.Experiment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class LoopPlaybackController {

    private var player: MediaPlayer? = null

    private var seeking = false
    private var pendingSeek = false
    private var startTime = 0
    private var endTime = 0

    private val accurateSeekFlag = ServiceLocator.get(Experiment::class.java, "video_accurate_seek_rollout")

    private var monitorSubscription: Disposable? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * interval ticks on a background scheduler by default; posting the ticks through the main
     * Handler keeps the poll's flag reads and player calls on the main thread.
     */
    private val mainScheduler = Schedulers.from(Executor { mainHandler.post(it) })

    /**
     * 不使用 [MediaPlayer.isLooping]，改為用自定義迴圈。
     */
    fun loop(startTime: Int, endTime: Int, autoPlay: Boolean) {
        this.startTime = startTime
        this.endTime = endTime
        seekAndPlay(startTime, autoPlay)
    }

    fun pause() {
        val mediaPlayer = player ?: return
        // The poll is stopped first because a tick past endTime would call seekAndPlay, whose
        // callback starts the player again.
        stopMonitoring()
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
    }

    fun resume() {
        val mediaPlayer = player ?: return
        if (!mediaPlayer.isPlaying) {
            tryOrNull {
                mediaPlayer.start()
                startMonitoring()
            }
        }
    }

    fun release() {
        stopMonitoring()
        // Only the reference is dropped; the MediaPlayer itself is not released here.
        this.player = null
    }

    fun startPlayback() {
        player?.start()
        player?.seekTo(startTime)
        player?.setOnCompletionListener ( ::onSeekComplete )

        startMonitoring()
    }

    fun attachPlayer(player: MediaPlayer) {
        require(!player.isLooping) { "do not set isLooping when using this class to manage loop" }
        this.player = player
    }

    // region private

    private fun seekAndPlay(millisecond: Int, autoPlay: Boolean = true) {
        val mediaPlayer = player ?: return

        seeking = true
        pendingSeek = true

        mediaPlayer.seekAndThen(
            targetProgress = millisecond.toLong(),
            mode = if (accurateSeekFlag.isVariantB) MediaPlayer.SEEK_CLOSEST else MediaPlayer.SEEK_PREVIOUS_SYNC
        ) {
            seeking = false
            if (autoPlay && !mediaPlayer.isPlaying)
                mediaPlayer.start()
        }
    }

    private fun onSeekComplete(mediaPlayer: MediaPlayer) = seekAndPlay(startTime)

    private fun startMonitoring() {
        stopMonitoring()

        monitorSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(mainScheduler)
            .filter { !seeking }
            .subscribe { _ ->
                val mediaPlayer = player ?: kotlin.run { stopMonitoring(); return@subscribe }
                val currentTime = mediaPlayer.currentPosition

                if (pendingSeek) {
                    // Example: with a loop from 2000 to 5000 ms, a sync seek may land at 1800;
                    // without this wait, the range check below would seek again on every tick.
                    if (currentTime < startTime) return@subscribe
                    else pendingSeek = false
                }

                if (currentTime >= endTime || currentTime < startTime) {
                    seekAndPlay(startTime)
                }
            }
    }

    private fun stopMonitoring() {
        monitorSubscription?.disposeIfNotNull()
        monitorSubscription = null
    }


    // endregion

}
