/*
 * Renders a collage background offscreen into bitmaps of any requested size. The constructor wires
 * a background presenter to an export-mode background view and starts both at once. Each render
 * call pushes a resource scale and waits briefly for a first draw if the view is still empty. It
 * then draws the view, scaled from collage units, onto a new bitmap. Once release has been called,
 * later renders fail.
 */
package com.garviria.renrenex.collageview.capture

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.BackgroundView
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.CollageBackgroundPresenter
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Background
import androidx.core.graphics.withSave
import com.garviria.util.debug.recordException

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import kotlin.math.max

internal class BackgroundLoader(
    context: Context,
    background: Background,
    private val collageWidth: Int,
    private val collageHeight: Int,
    private val resourcerManager: ResourcerManager
) {

    companion object {
    }

    private var released = false
    /**
     * The size and background are fixed single-value streams, so the presenter only ever sees one
     * background and one size.
     */
    private val sizeObservable = Observable.just(CBSize(collageWidth, collageHeight))
    private val backgroundObservable = Observable.just(background)
    /**
     * Each render pushes a new value here, which the view uses to size its image resources.
     */
    private val scaleSubject = BehaviorSubject.create<Float>()

    private val backgroundSource = CollageBackgroundPresenter(backgroundObservable, sizeObservable)

    private val exporter = BackgroundView(
        context,
        backgroundSource,
        imageResourceScaleObservable = scaleSubject,
        renderMode = RenderMode.Export
    )

    init {
        // Both dimensions divide the drawing size in render, so zero or negative values are
        // rejected here with IllegalArgumentException.
        require(collageWidth > 0 && collageHeight > 0)

        startLoading()
    }

    private fun startLoading() {
        backgroundSource.start()

        exporter.setResourcer(resourcerManager)

        exporter.bind()
    }

    @SuppressLint("CheckResult")
    fun render(drawingWidth: Int, drawingHeight: Int): Bitmap {
        check(!released) { "shouldn't draw background after BackgroundLoader released" }
        // Picks the larger ratio so the resources cover the whole drawing. A 1000x500 collage
        // drawn at 2000x2000 gives max(2.0, 4.0) = 4.0.
        val scale = max(drawingWidth / collageWidth.toFloat(), drawingHeight / collageHeight.toFloat())
        scaleSubject.onNext(scale)

        val bitmap = Bitmap.createBitmap(drawingWidth, drawingHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Integer cross-multiplication picks the same ratio as the max above. With the numbers
        // above, 2000*500 = 1,000,000 is not greater than 2000*1000 = 2,000,000, so the height
        // ratio 4.0 is used.
        val scaleFromCollage =
            if (drawingWidth * collageHeight > drawingHeight * collageWidth) {
                // width is larger
                drawingWidth / collageWidth.toFloat()
            } else {
                // Otherwise the height ratio is at least the width ratio, so it covers the
                // drawing.
                drawingHeight / collageHeight.toFloat()
            }

        // Wait up to 3 seconds for the background to be drawn before capturing it
        if (exporter.isEmpty()) {
            // Blocks the calling thread until the view signals a redraw, or for at most 3 seconds.
            exporter.redrawSubject
                .timeout(3L, TimeUnit.SECONDS)
                .onErrorResumeNext(Function<Throwable, Observable<Unit>> { e ->
                    recordException(e)
                    // After a timeout the error is recorded and the stream ends empty, so
                    // blockingFirst returns its default and the capture goes ahead with whatever
                    // is drawn.
                    Observable.empty()
                })
                .blockingFirst(Unit)
        }
        canvas.withSave {
            // The view draws in collage units, and this scale maps them onto the drawing's pixels.
            scale(scaleFromCollage, scaleFromCollage)
            exporter.draw(this)
        }

        return bitmap
    }

    fun release() {
        // Setting the flag first makes any later render fail its check with IllegalStateException.
        released = true
        backgroundSource.stop()
        exporter.release()
    }
}
