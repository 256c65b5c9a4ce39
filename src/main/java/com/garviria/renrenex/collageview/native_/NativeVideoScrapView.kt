/*
 * loadVideo creates one MediaPlayer, hands it to a LoopPlaybackController that owns loop timing,
 * and prepares it asynchronously; once prepared, playback starts and may pause at once. The
 * surface texture and the player can appear in either order, so both the texture listener and
 * loadVideo call attachSurface with whatever the other has stored. release tears down the
 * controller, the player and the Surface, and clears playerCreated so that a later loadVideo can
 * build a new player.
 */
package com.garviria.renrenex.collageview.native_

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.garviria.renrenex.collageview.utils.AudioHelper
import com.garviria.renrenex.collageview.utils.NativeVideoScrapException
import com.garviria.util.debug.recordException

/**
 * A TextureView which plays back native videos and loops a region of them.
 */
class NativeVideoScrapView constructor(
    context: Context, attrs: AttributeSet? = null
) : TextureView(context, attrs) {

    init {
        surfaceTextureListener = VideoSurfaceListener()
    }

    private var loopController = LoopPlaybackController()
    private var surfaceTexture: SurfaceTexture? = null
    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var playerCreated = false

    private fun attachSurface(player: MediaPlayer, texture: SurfaceTexture) {
        surface?.release()
        // The previous Surface is released before a new one wraps the texture, so at most one
        // Surface is held.
        surface = Surface(texture).also { player.setSurface(it) }
    }

    fun pause() = loopController.pause()
    fun resume() = loopController.resume()

    fun loadVideo(sourceUrl: String, isMute: Boolean, shouldPauseOnStart: Boolean) {
        if (playerCreated) return

        MediaPlayer().also { player ->
            loopController.attachPlayer(player)
            playerCreated = true

            player.setDataSource(context, Uri.parse(sourceUrl))
            AudioHelper.run { player.setMute(isMute) }
            surfaceTexture?.let { attachSurface(player, it) }

            player.setOnPreparedListener {
                loopController.startPlayback()
                if (shouldPauseOnStart) pause()
            }
            player.setOnErrorListener { _: MediaPlayer?, what: Int, extra: Int ->
                NativeVideoScrapException("NativeVideoScrapView error - what: $what, extra: $extra")
                    .also { exception -> recordException(exception) }
                // Returning false leaves the error unhandled, so MediaPlayer goes on to call its
                // completion listener.
                false
            }
            player.prepareAsync()

            mediaPlayer = player
        }
    }

    fun release() {
        // The controller goes first, so its poll stops and drops the player before the player is
        // released.
        loopController.release()
        playerCreated = false
        mediaPlayer?.release()
        mediaPlayer = null
        surface?.release()
        surface = null
    }

    /**
     * Before loadVideo the bounds are only stored; they take effect when the prepared player calls
     * startPlayback.
     */
    fun setLoop(startTime: Int, endTime: Int, autoPlay: Boolean) = loopController.loop(startTime, endTime, autoPlay)

    fun setMute(isMute: Boolean) {
        mediaPlayer?.let { AudioHelper.run { it.setMute(isMute) } }
    }

    inner class VideoSurfaceListener : SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            this@NativeVideoScrapView.surfaceTexture = surfaceTexture
            mediaPlayer?.let { attachSurface(it, surfaceTexture) }
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            this@NativeVideoScrapView.surfaceTexture = null
            mediaPlayer?.setSurface(null)
            surface?.release()
            surface = null
            // Returning true tells the TextureView the texture may be released now, so the player
            // is detached from it first.
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        }
    }
}
