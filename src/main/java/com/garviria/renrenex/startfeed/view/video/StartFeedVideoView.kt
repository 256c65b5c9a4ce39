package com.garviria.renrenex.startfeed.view.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.video.playback.StartFeedVideoStatusSnapshot
import com.garviria.util.debug.logIssue

/**
 * A muted, looping feed video. It starts where the snapshot of its feed id left off, plays when
 * auto play is on or play() is called, and pauses with its lifecycle.
 */
class StartFeedVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextureView(context, attrs), TextureView.SurfaceTextureListener, DefaultLifecycleObserver {

    /**
     * Called when the video is tapped while it plays.
     */
    var onTapPlayingVideoAction: (() -> Unit)? = null

    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var videoUrl: String? = null
    private var videoId: String? = null
    private var snapshots: Map<String, StartFeedVideoStatusSnapshot> = emptyMap()
    private var autoPlay = false
    private var prepared = false
    private var playRequested = false

    init {
        surfaceTextureListener = this
        setOnClickListener {
            if (player?.isPlaying == true) onTapPlayingVideoAction?.invoke()
        }
    }

    fun setup(
        url: String,
        id: String,
        snapshots: Map<String, StartFeedVideoStatusSnapshot>,
        autoPlay: Boolean,
    ) {
        release()
        videoUrl = url
        videoId = id
        this.snapshots = snapshots
        this.autoPlay = autoPlay
        playRequested = autoPlay
        surfaceTexture?.takeIf { isAvailable }?.let(::preparePlayer)
    }

    fun play() {
        playRequested = true
        if (prepared) player?.start()
    }

    fun pause() {
        playRequested = false
        val current = player ?: return
        if (prepared && current.isPlaying) current.pause()
    }

    fun release() {
        player?.release()
        player = null
        prepared = false
    }

    override fun onPause(owner: LifecycleOwner) = pause()

    override fun onResume(owner: LifecycleOwner) {
        if (autoPlay) play()
    }

    override fun onDestroy(owner: LifecycleOwner) = release()

    private fun preparePlayer(texture: SurfaceTexture) {
        val url = videoUrl ?: return
        val newSurface = surface ?: Surface(texture).also { surface = it }
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        try {
            mediaPlayer.setSurface(newSurface)
            mediaPlayer.setDataSource(url)
            mediaPlayer.isLooping = true
            mediaPlayer.setVolume(0f, 0f)
            mediaPlayer.setOnPreparedListener {
                prepared = true
                val progress = snapshots[videoId]?.progress ?: 0
                if (progress > 0) it.seekTo(progress)
                if (playRequested) it.start()
            }
            mediaPlayer.setOnErrorListener { _, what, extra ->
                logIssue(StartFeedVideoException("feed video $videoId failed: what=$what extra=$extra"))
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            logIssue(e)
            release()
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        if (player == null) preparePlayer(texture)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        release()
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
}
