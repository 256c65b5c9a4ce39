/*
 * Copies a named asset into the cache off the calling chain, then hands the copy to a VideoView
 * that plays it on a loop. loadVideo wraps loadVideoFile in a Single scheduled through
 * subscribeIoObserveMainSingle. A result goes to VideoLoadCallback and an error goes to
 * VideoErrorCallback. VideoLoadCallback sets the path and waits for the prepared callback before
 * it starts playback.
 */
package com.garviria.renrenex.activities.welcome

import android.content.Context
import android.media.MediaPlayer
import android.widget.VideoView
import com.garviria.util.debug.logError
import com.garviria.util.file.FileUtils
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File

class VipVideoLoader {
    companion object {
        /**
         * The caller owns the returned Disposable; disposing it before the copy completes stops
         * either callback from running.
         */
        fun loadVideo(
            context: Context,
            videoView: VideoView,
            videoFileName: String
        ): Disposable {
            return Single
                .fromCallable { loadVideoFile(videoFileName, context) }
                .subscribeIoObserveMainSingle()
                .subscribe(
                    VideoLoadCallback(videoView),
                    VideoErrorCallback
                )
        }

        private fun loadVideoFile(
            videoFileName: String,
            context: Context
        ): Opt<File> {
            // RxJava's Single cannot emit null, so the copy result is wrapped in Opt. An empty
            // result then reaches VideoLoadCallback as a null value instead of failing the stream.
            return Opt(
                FileUtils.copyAssetToCache(videoFileName, context)
            )
        }

        private class VideoLoadCallback(
            private val view: VideoView
        ) : Consumer<Opt<File>> {
            override fun accept(opt: Opt<File>) {
                val file = opt.value
                // An empty result is only logged, and the view keeps whatever it showed before.
                if (file == null) {
                    logError("error loading vip video")
                    return
                }
                onFileLoaded(file)
            }

            private fun onFileLoaded(file: File) {
                view.setVideoPath(file.absolutePath)
                // Playback is never started here; it starts only from onPrepared, once the player
                // is ready.
                view.setOnPreparedListener { onPrepared(view, it) }
            }

            private fun onPrepared(view: VideoView, player: MediaPlayer) {
                player.isLooping = true

                // start and pause at once, then start again after 200 ms
                view.start()
                view.pause()
                view.postDelayed({ startVideo(view) }, 200L)
            }

            private fun startVideo(view: VideoView) {
                view.start()
            }
        }

        /**
         * Any exception thrown while copying the asset ends up here and is only logged, so the
         * view is left untouched.
         */
        private object VideoErrorCallback : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                logError("error loading vip video", null, e)
            }
        }
    }
}
