/*
 * A Probe subclass with empty shaders exposes the vertex and texture-matrix helpers of a 1000x500
 * GlProgram. The tests check where rect corners land in clip space, with and without rotation, how
 * the texture matrix maps clip corners onto texture corners, and how stateAt widens an image by
 * its border.
 */
package app.render.gl

import android.app.Application
import app.render.Renderable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The canvas-to-GL maths of the movie renderer: vertices land in clip space and the texture matrix
 * maps the quad back onto [0, 1].
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlProgramTest {

    /**
     * Only the maths helpers are called, so the shaders stay empty.
     */
    private class Probe(width: Float, height: Float) : GlProgram(width, height) {
        override val vertexShader = ""
        override val fragmentShader = ""
        override fun initLocations(programHandle: Int) = Unit

        /**
         * Four corners as x,y pairs, ordered top-left, top-right, bottom-left, bottom-right, as
         * the first test expects.
         */
        fun vertices(state: Renderable.State) = FloatArray(8).also { computeVertexArray(state, it) }

        fun texMatrix(state: Renderable.State) = FloatArray(16).also { computeTransformMatrix(it, state) }
    }

    private val probe = Probe(1000f, 500f)

    @Test
    fun aFullOutputRectCoversClipSpaceWithTheYAxisFlipped() {
        // A 1000x500 rect centred at (500, 250) fills the output exactly.
        val vertices = probe.vertices(Renderable.State(500f, 250f, 1000f, 500f, 0f))
        assertArrayEquals(floatArrayOf(-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f), vertices, 1e-5f)
    }

    @Test
    fun aRotatedQuarterRectTurnsAboutItsOwnCentre() {
        // 200x100 centred at (250, 125), turned 90 degrees: its corners sit 50 across and 100 down.
        val vertices = probe.vertices(Renderable.State(250f, 125f, 200f, 100f, 90f))
        // First corner (-100, -50) rotates to (50, -100), so canvas (300, 25).
        assertEquals(300f / 500f - 1f, vertices[0], 1e-5f)
        // Clip y is 1 minus canvas y over half the height: y 25 gives 0.9. Likewise x 300 gives
        // 300/500 - 1 = -0.4.
        assertEquals(1f - 25f / 250f, vertices[1], 1e-5f)
    }

    @Test
    fun theTextureMatrixMapsClipSpaceOntoTheTexture() {
        // Clip top-left (-1, 1) lands on texture (0, 0) and bottom-right (1, -1) on (1, 1), so
        // texture v grows downward like canvas y.
        val matrix = probe.texMatrix(Renderable.State(500f, 250f, 1000f, 500f, 0f))
        val out = FloatArray(4)
        android.opengl.Matrix.multiplyMV(out, 0, matrix, 0, floatArrayOf(-1f, 1f, 0f, 1f), 0)
        assertEquals(0f, out[0], 1e-5f)
        assertEquals(0f, out[1], 1e-5f)
        android.opengl.Matrix.multiplyMV(out, 0, matrix, 0, floatArrayOf(1f, -1f, 0f, 1f), 0)
        assertEquals(1f, out[0], 1e-5f)
        assertEquals(1f, out[1], 1e-5f)
    }

    @Test
    fun stateAtAddsTheBorderOnBothSides() {
        val renderable = Renderable.ImageRenderable(
            x = 10f, y = 20f, width = 100f, height = 50f, rotation = 0f,
            bitmapSource = { throw AssertionError("not drawn") },
            borderWidth = 4f
        )
        // A border of 4 on each side adds 8 to width and height and leaves x and y as they are.
        assertEquals(Renderable.State(10f, 20f, 108f, 58f, 0f), renderable.stateAt(0L, withBorder = true))
        assertEquals(Renderable.State(10f, 20f, 100f, 50f, 0f), renderable.stateAt(0L, withBorder = false))
    }
}
