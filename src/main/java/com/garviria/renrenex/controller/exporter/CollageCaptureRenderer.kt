/*
 * Turns the collage title into an effect shader and paints that shader's output over the whole
 * canvas. draw builds the shader model from the unquoted title and passes the canvas size to
 * renderFirstFrame. renderFirstFrame makes its own EGL display, ES2 context and pbuffer, renders
 * once, reads the pixels back and flips them upright. A null at any step ends draw with the canvas
 * untouched. Every EGL object is created and released within one call, so calls share no GL state.
 */
package com.garviria.renrenex.controller.exporter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import app.render.Renderable
import com.garviria.renrenex.common.model.ExperimentShader
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.collageview.capture.CollageDrawer
import com.garviria.renrenex.util.experiment.ExperimentTemplates
import com.garviria.util.removeSurrounding
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Draws the collage's effect overlay over a still capture: the experiment shader that the
 * collage title names (as VideoCompositor's background shader layer), rendered offscreen at its
 * first frame. A collage without such a shader gets nothing drawn.
 */
class CollageCaptureRenderer : CollageDrawer {

    override fun draw(context: Context, canvas: Canvas, collage: Collage) {
        val effectRawValue = collage.title?.removeSurrounding("\"") ?: return
        val shader = ExperimentTemplates.createEffectModel(effectRawValue) ?: return
        // The frame is made at the canvas size, so the full-canvas destination rect draws it
        // unscaled; the null source rect takes the whole bitmap.
        val frame = renderFirstFrame(shader, canvas.width, canvas.height) ?: return
        canvas.drawBitmap(frame, null, Rect(0, 0, canvas.width, canvas.height), null)
        // The frame is used only here, so its pixel memory is freed right after drawing.
        frame.recycle()
    }

    /**
     * Runs the shader once in a pbuffer of the given size and reads the pixels back; null when no
     * GL context can be made.
     */
    private fun renderFirstFrame(shader: ExperimentShader, width: Int, height: Int): Bitmap? {
        // A canvas with no area returns before any EGL call, so there is nothing to release.
        if (width <= 0 || height <= 0) return null
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == null || display == EGL14.EGL_NO_DISPLAY) return null
        val version = IntArray(2)
        // This returns before the try, so eglTerminate runs only for a display that eglInitialize
        // succeeded on.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) return null
        try {
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // Eight bits per channel matches the 4 bytes per pixel read back below and the
            // ARGB_8888 bitmap.
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
            )
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return null
            val config = configs[0] ?: return null
            val context = EGL14.eglCreateContext(
                display, config, EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
            )
            // This return is inside the outer try, so the display is still terminated.
            if (context == null || context == EGL14.EGL_NO_CONTEXT) return null
            val surface = EGL14.eglCreatePbufferSurface(
                display, config, intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE), 0
            )
            try {
                if (surface == null || surface == EGL14.EGL_NO_SURFACE) return null
                if (!EGL14.eglMakeCurrent(display, surface, surface, context)) return null
                GLES20.glViewport(0, 0, width, height)
                // A transparent clear leaves any pixel the shader does not cover see-through when
                // the frame is drawn over the canvas.
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                Renderable.ShaderRenderable(0f, 0f, width.toFloat(), height.toFloat(), 0f, shader).apply {
                    // initProgram runs before draw, while the pbuffer context is current.
                    initProgram()
                    draw(0f)
                }
                // glReadPixels needs a direct buffer. At 4 bytes per RGBA pixel, a 1080x1920
                // canvas needs 8,294,400 bytes.
                val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
                pixels.rewind()
                val upsideDown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                upsideDown.copyPixelsFromBuffer(pixels)
                // GL rows start at the bottom.
                val frame = Bitmap.createBitmap(upsideDown, 0, 0, width, height, Matrix().apply { preScale(1f, -1f) }, false)
                // The check keeps the returned bitmap from being recycled if createBitmap handed
                // back its source.
                if (frame != upsideDown) upsideDown.recycle()
                return frame
            } finally {
                // Unbinding comes before destroying, and this runs on every return, including the
                // null ones after the surface was made.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                if (surface != null && surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
                EGL14.eglDestroyContext(display, context)
            }
        } finally {
            EGL14.eglTerminate(display)
        }
    }
}
