/*
 * Plays one full-screen video from a ViewModel by driving a lazily created MediaPlayer and
 * publishing its PlaybackState through a relay. prepare installs a prepared callback that seeks,
 * registers the listeners and moves the state to READY. After that, tryToPlay, pausePlayback and
 * replay move the state among PLAYING, PAUSED, READY and DONE. The TextureView callbacks attach
 * and detach the output Surface, and onCleared releases the player.
 */
package com.garviria.renrenex.startfeed.fullscreenplayer

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import androidx.lifecycle.ViewModel
import app.video.playback.PlaybackState
import app.video.playback.PlaybackState.DONE
import app.video.playback.PlaybackState.PAUSED
import app.video.playback.PlaybackState.PLAYING
import app.video.playback.PlaybackState.PREPARING
import app.video.playback.PlaybackState.READY
import com.garviria.renrenex.startfeed.view.video.StartFeedVideoException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logIssue
import com.garviria.util.seekAndThen
import com.garviria.util.seekAndThenInt
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

class FullScreenPlayer :
    ViewModel(),
    FullScreenControllerView.ControllablePlayer,
    TextureView.SurfaceTextureListener {

    /**
     * Seeded with PREPARING, so value is never null, which the !! reads depend on; new subscribers
     * to stateObservable get the latest state at once.
     */
    private val stateSubject = BehaviorRelay.createDefault<PlaybackState>(PREPARING)
    val stateObservable: Observable<PlaybackState> = stateSubject.hide()

    private val player: MediaPlayer by lazy { MediaPlayer() }
    /**
     * Starts at 0, so playback begins muted; setupPlayerListeners applies it to the player again
     * once it is prepared.
     */
    private var volume: Float = 0f
    private var videoSurface: Surface? = null

    ///////////////////////////////////////////////////////////////////////////
    // Public APIs
    ///////////////////////////////////////////////////////////////////////////

    fun prepare(
        videoUrl: String,
        startProgressInMilli: Long,
        onPreparedListener: (MediaPlayer) -> Unit
    ): MediaPlayer =
        player.apply {
            setDataSource(videoUrl)
            prepareAsync()
            // Inside the callback, seekAndThen gets the start position with tryToPlay as its
            // follow-up; then READY and the listeners are set, and the player goes to the caller.
            setOnPreparedListener { mediaPlayer ->
                player.seekAndThen(startProgressInMilli) { tryToPlay() }
                setupPlayerListeners()
                onPreparedListener(mediaPlayer)
            }
        }

    fun pausePlayback() {
        // The published state and the player must both report playing, so a pause before start or
        // after completion changes nothing.
        if (stateSubject.value!!.isPlaying && player.isPlaying) {
            player.pause()
            stateSubject.accept(PAUSED)
        }
    }

    internal fun tryToPlay() {
        // Skips start when the player is already playing, so repeated play calls do not publish
        // PLAYING again.
        if (stateSubject.value!!.isReadyOrPaused && !player.isPlaying) {
            player.start()
            stateSubject.accept(PLAYING)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ControllablePlayer
    ///////////////////////////////////////////////////////////////////////////
    override fun isCompleted(): Boolean = stateSubject.value == DONE

    override fun unmute() {
        volume = 1f
        player.setVolume(volume, volume)
    }

    override fun mute() {
        volume = 0f
        player.setVolume(volume, volume)
    }

    override fun replayVideo() = replay()

    override fun isMuted(): Boolean = volume == 0f

    override fun getCurrentPosition(): Int = getPlaybackPosition()

    /**
     * Duration is read only after preparation; while PREPARING the controller sees 0.
     */
    override fun getDuration(): Int =
        if (stateSubject.value != PREPARING) player.duration else 0

    override fun isPlaying(): Boolean = stateSubject.value == PLAYING && player.isPlaying

    override fun onCleared() {
        super.onCleared()
        // After release the player must not be used again, which holds because the ViewModel is
        // gone.
        player.stop()
        player.release()
    }

    ///////////////////////////////////////////////////////////////////////////
    // TextureView.SurfaceTextureListener
    ///////////////////////////////////////////////////////////////////////////
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Kept in videoSurface so the same Surface can be released when the texture is destroyed.
        val surfaceHolder = Surface(surfaceTexture)
        videoSurface = surfaceHolder
        player.setSurface(surfaceHolder)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The player is detached before the Surface is released. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        player.setSurface(null)
        videoSurface?.release()
        videoSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun pause() = pausePlayback()

    override fun play() = tryToPlay()

    fun getPlaybackPosition(): Int =
        if (!isCompleted()) player.currentPosition else player.duration

    override fun seekTo(pos: Int) {
        player.seekAndThenInt(pos)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Actions
    ///////////////////////////////////////////////////////////////////////////
    private fun setupPlayerListeners() {
        // Runs only from the prepared callback, so READY is published only after preparation.
        stateSubject.accept(READY)
        player.setVolume(volume, volume)
        player.setOnCompletionListener { stateSubject.accept(DONE) }
        player.setOnErrorListener { _, what, extra ->
            reportError(what, extra)
            // Returning false makes MediaPlayer call the completion listener next, so an error
            // also moves the state to DONE.
            false
        }
    }

    private fun replay() {
        // Only a finished video can replay. READY is published before seeking back to 0, with
        // tryToPlay as the follow-up.
        if (!stateSubject.value!!.isDone) return
        stateSubject.accept(READY)
        player.seekAndThenInt(0, ::tryToPlay)
    }

    private fun reportError(what: Int, extra: Int) {
        // The what and extra codes from MediaPlayer are attached as custom fields to an
        // error-level report.
        logIssue(
            StartFeedVideoException("Start Feed Video error - what: $what, extra: $extra"),
            Logger.Level.ERROR
        ) {
            addCustom("mp_error_what", what)
            addCustom("mp_error_extra", extra)
        }
    }
}
