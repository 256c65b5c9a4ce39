/*
 * Checks inputs and wraps one composition run in an RxJava Completable. export picks out the video
 * renderables and requires every video file to be openable. It builds a MovieCompositor from all
 * renderables and the listener, and schedules writeVideo on the io scheduler.
 */
package app.composition

import app.render.Renderable

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * The movie exporter.
 */
class MovieExporter {

    interface ExportListener {
        fun onStart()
        fun onProgress(progress: Float)
        fun onFinished(outputFile: File)
    }

    companion object {
        fun export(
            outputFile: File,
            compositionConfig: CompositionConfig,
            renderableList: List<Renderable>,
            listener: ExportListener
        ): Completable {

            val videoRenderableList = renderableList.mapNotNull { renderable ->
                if (renderable is Renderable.VideoRenderable) {
                    renderable
                } else {
                    null
                }
            }

            // This check runs when export is called, not at subscription, so a missing file throws
            // IllegalArgumentException directly.
            videoRenderableList.forEach { videoRenderable ->
                require(videoRenderable.videoFile.isOpenable()) { "video file not found: ${videoRenderable.videoFile}" }
            }

            val compositableMovie = MovieCompositor(
                compositionConfig, renderableList, listener
            )

            // Nothing is written until subscription; each new subscription calls writeVideo again
            // on the same compositor.
            return Completable.fromCallable {
                compositableMovie.writeVideo(outputFile)
            }.subscribeOn(Schedulers.io())
        }
    }

}
