/*
 * Defines a sealed family of drawable items (video, image, frame sequence and GL shader) that
 * share position, size, rotation, border, optional mask, optional animator and a fixed alpha. A
 * renderer resolves a renderable at a given time through stateAt for geometry and getAlphaAt for
 * opacity, and both read the optional animator on top of the constructor values. ShaderRenderable
 * also owns GL state: initProgram compiles a pass-through vertex shader with the
 * ExperimentShader's fragment code and sets its uniforms, and only after that does draw have a
 * real program to use. Both of those calls issue GLES20 commands, so they need a current GL
 * context on the calling thread.
 */
package app.render

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log
import app.video.AndroidMediaFile
import com.garviria.common.MediaTime
import com.garviria.renrenex.common.model.ExperimentShader
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Base class holding the attributes shared by all renderables
 */
sealed class Renderable(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val rotation: Float,
    val borderColor: Int,
    val borderWidth: Float,
    val mask: ImageRenderable?,
    private val animator: PropertyAnimator?,
    private val alpha: Float,
    val edgeSmoothEnabled: Boolean = true
) {

    /**
     * Video clip taken from videoFile and bounded by startTime and an optional endTime, looping by
     * default.
     */
    class VideoRenderable(x: Float,
                          y: Float,
                          width: Float,
                          height: Float,
                          rotation: Float,
                          val videoFile: AndroidMediaFile,
                          val mute: Boolean = false,
                          val startTime:MediaTime = MediaTime.BEGINNING,
                          val endTime: MediaTime? = null,
                          val loop: Boolean = true,
                          borderColor: Int = 0,
                          borderWidth: Float = 0f,
                          mask: ImageRenderable? = null,
                          animator: PropertyAnimator? = null,
                          alpha: Float = 1f) : Renderable(x, y, width, height, rotation, borderColor, borderWidth, mask, animator, alpha) {

        /**
         * The copy keeps the file, trim range, loop flag, border and mask, but no animator or
         * alpha is passed, so it falls back to no animation and alpha 1f.
         */
        fun mutedCopy() = VideoRenderable(x, y, width, height, rotation, videoFile, true, startTime, endTime, loop,
                                          borderColor, borderWidth, mask)
    }

    /**
     * Image whose bitmap is produced on demand by bitmapSource; unlike the other subclasses it
     * passes edgeSmoothEnabled through to the base class, and selfRemovalAfterRendered is a var so
     * it can change after construction.
     */
    class ImageRenderable(x: Float,
                          y: Float,
                          width: Float,
                          height: Float,
                          rotation: Float,
                          private val bitmapSource: () -> Bitmap,
                          val recycleAfterBind: Boolean = false,
                          borderColor: Int = 0,
                          borderWidth: Float = 0f,
                          mask: ImageRenderable? = null,
                          animator: PropertyAnimator? = null,
                          alpha: Float = 1f,
                          edgeSmoothEnabled: Boolean = true,
                          var selfRemovalAfterRendered: Boolean = false,
    ) : Renderable(x, y, width, height, rotation, borderColor, borderWidth, mask, animator, alpha ,edgeSmoothEnabled
    ) {

        /**
         * The lambda runs on every call, so whether callers get a fresh or a shared bitmap depends
         * entirely on the supplied source.
         */
        fun getBitmap(): Bitmap {
            return bitmapSource.invoke()
        }
    }

    /**
     * Frame-by-frame content where source maps a frame index to a bitmap and may return null for a
     * frame.
     */
    class FrameSequenceRenderable(x: Float,
                                  y: Float,
                                  width: Float,
                                  height: Float,
                                  rotation: Float,
                                  private val duration: MediaTime,
                                  val source: (frame: Long) -> Bitmap?,
                                  borderColor: Int = 0,
                                  borderWidth: Float = 0f,
                                  mask: ImageRenderable? = null,
                                  animator: PropertyAnimator? = null,
                                  alpha: Float = 1f) : Renderable(x, y, width, height, rotation, borderColor, borderWidth, mask, animator, alpha)

    /**
     * Resolved geometry of a renderable at one instant, as returned by stateAt.
     */
    data class State(val x: Float, val y: Float, val width:Float, val height: Float, val rotation:Float)

    /**
     * Adds the animator's offsets and rotation to the base values and multiplies the size by its
     * scale; the border is added after scaling, so it is not scaled. For example, width 100, scale
     * 1.5 and borderWidth 4 with withBorder give 150 + 8 = 158, and with no animator the base
     * values pass through unchanged.
     */
    fun stateAt(time: Long, withBorder: Boolean):State {
        val borderSpace = if (withBorder) (borderWidth * 2) else 0f

        return State(x + (animator?.getOffsetX(time) ?: 0f),
                     y + (animator?.getOffsetY(time) ?: 0f),
                     (width * (animator?.getScale(time) ?: 1f)) + borderSpace,
                     (height * (animator?.getScale(time) ?: 1f)) + borderSpace,
                     rotation + (animator?.getRotation(time) ?: 0f))
    }
    /**
     * Animator alpha replaces the fixed alpha rather than multiplying it, so alpha 0.5 with an
     * animator returning 1 yields 1.
     */
    fun getAlphaAt(time: Long) = animator?.getAlpha(time) ?: alpha

    /**
     * Full-viewport quad coloured by a custom fragment shader; it has no border, mask or animator,
     * and its alpha is fixed at 1.
     */
    class ShaderRenderable(
        x: Float, y: Float, width: Float, height: Float, rotation: Float,
        private val experimentShader: ExperimentShader,
    ) : Renderable(x, y, width, height, rotation, 0, 0f, null, null, 1f) {

        companion object {
            /**
             * Returns a linked program id, or 0 if either compile step or linking fails, and
             * deletes whatever GL objects were already created on each failure path; the fragment
             * shader is compiled only after the vertex shader succeeds.
             */
            fun createProgram(strVSource: String, strFSource: String): Int {
                val status = IntArray(1)

                val vs = compileShader(strVSource, GLES20.GL_VERTEX_SHADER)
                if (vs == 0) {
                    Log.d("Load Program", "Vertex Shader Failed")
                    return 0
                }
                val fs = compileShader(strFSource, GLES20.GL_FRAGMENT_SHADER)
                if (fs == 0) {
                    Log.d("Load Program", "Fragment Shader Failed")
                    GLES20.glDeleteShader(vs)
                    return 0
                }
                val program = GLES20.glCreateProgram()

                GLES20.glAttachShader(program, vs)
                GLES20.glAttachShader(program, fs)

                GLES20.glLinkProgram(program)

                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)

                // GL_LINK_STATUS is written as GL_TRUE (1) or GL_FALSE (0), so anything not
                // positive counts as failure.
                if (status[0] <= 0) {
                    Log.d("Load Program", "Linking Failed")
                    GLES20.glDeleteProgram(program)
                    GLES20.glDeleteShader(vs)
                    GLES20.glDeleteShader(fs)
                    return 0
                }
                // GL defers deleting shaders that are still attached until the program itself is
                // deleted, so freeing them here does not affect the linked program.
                GLES20.glDeleteShader(vs)
                GLES20.glDeleteShader(fs)

                return program
            }

            /**
             * Returns the shader id, or 0 after logging the compile info log and deleting the
             * shader when compilation fails.
             */
            fun compileShader(strSource: String, iType: Int): Int {
                val status = IntArray(1)
                val shader = GLES20.glCreateShader(iType)

                GLES20.glShaderSource(shader, strSource)
                GLES20.glCompileShader(shader)

                GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
                if (status[0] == 0) {
                    Log.d(
                        "Load Shader Failed",
                        ("\n     Compilation\n     " + GLES20.glGetShaderInfoLog(
                            shader
                        )).trimIndent()
                    )
                    GLES20.glDeleteShader(shader)
                    return 0
                }
                return shader
            }
        }

        /**
         * Program and handles stay 0 until initProgram runs, so draw before that uses program 0.
         */
        private var program: Int = 0
        private var positionHandle: Int = 0
        private var widthHandle: Int = 0
        private var heightHandle: Int = 0
        private var timeHandle: Int = 0
        /**
         * Four clip-space corners ordered for GL_TRIANGLE_STRIP: (-1,-1), (1,-1), (-1,1), (1,1),
         * two triangles that cover the whole viewport.
         */
        private val vertices =
            floatArrayOf(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f)
        /**
         * Four bytes per float, in a direct native-order buffer, because glVertexAttribPointer
         * reads client-side vertex data straight from that memory.
         */
        private val vertexBuffer =
            ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().apply {
                    put(vertices)
                    position(0)
                }
        /**
         * Only iTime is refreshed per frame; iWidth and iHeight were set once in initUniforms.
         */
        fun draw(time: Float) {
            GLES20.glUseProgram(program)
            GLES20.glUniform1f(timeHandle, time)
            // The attribute pointer reads from the buffer's current position, so it is rewound
            // before each draw.
            vertexBuffer.position(0)
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
            GLES20.glEnableVertexAttribArray(positionHandle)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(positionHandle)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }

        /**
         * The fixed vertex shader passes positions through unchanged, so the fragment shader runs
         * for every pixel of the quad.
         */
        fun initProgram() {
            program = createProgram(
                strVSource = """
                attribute vec4 position;
                void main()
                {
                    gl_Position = position;
                }
                """,
                strFSource = experimentShader.fragmentShaderCode
            )
            media.player.gles.core.GlUtils.checkGlError("loadProgram")

            // The attribute name must match the one declared in the vertex shader source above.
            positionHandle = GLES20.glGetAttribLocation(program, "position")
            media.player.gles.core.GlUtils.checkGlError("glGetAttribLocation")

            initUniforms()
        }

        /**
         * Uniforms that the fragment shader does not declare get location -1, and glUniform1f on
         * -1 is ignored, so shaders may omit any of iWidth, iHeight or iTime.
         */
        fun initUniforms() {
            widthHandle = GLES20.glGetUniformLocation(program, "iWidth")
            media.player.gles.core.GlUtils.checkGlError("glGetUniformLocation")
            heightHandle = GLES20.glGetUniformLocation(program, "iHeight")
            media.player.gles.core.GlUtils.checkGlError("glGetUniformLocation")
            timeHandle = GLES20.glGetUniformLocation(program, "iTime")
            media.player.gles.core.GlUtils.checkGlError("glGetUniformLocation")

            // glUniform writes to the program currently in use, so the program must be bound
            // before the values below are set.
            GLES20.glUseProgram(program)
            // Uses the constructor width, not an animated or border-adjusted size.
            GLES20.glUniform1f(widthHandle, this@ShaderRenderable.width)
            media.player.gles.core.GlUtils.checkGlError("glUniform1f")
            GLES20.glUniform1f(heightHandle, this@ShaderRenderable.height)
            media.player.gles.core.GlUtils.checkGlError("glUniform1f")
            GLES20.glUniform1f(timeHandle, 0f)
            media.player.gles.core.GlUtils.checkGlError("glUniform1f")

            // Each experiment parameter uploads itself while this program is current.
            experimentShader.params.forEach {
                it.uploadToProgram(program)
            }
        }
    }
}
