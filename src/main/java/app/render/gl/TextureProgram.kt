package app.render.gl

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLES20.glActiveTexture
import android.opengl.GLES20.glBindTexture
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glDrawArrays
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glUniform1f
import android.opengl.GLES20.glUniformMatrix4fv
import android.opengl.GLES20.glUseProgram
import android.opengl.GLES20.glVertexAttribPointer
import app.render.Renderable
import app.video.writeFloats
import media.player.gles.core.GlUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.ranges.coerceIn

/**
 * render() fills the per-frame state and draw() issues the GL calls, so render must run before
 * each draw.
 */
open class TextureProgram(
  outputWidth: Float,
  outputHeight: Float,
  /** The texture target type drawn [Renderable] uses. */
  private val mainTextureTarget: TextureTarget,
) : GlProgram(outputWidth, outputHeight) {
  /** Texture id. */
  private var textureId: Int = 0

  /** [FloatBuffer] of 2D array containing 4 2D points. */
  private val vertexBuffer = ByteBuffer.allocateDirect(
    /* capacity = */
    4 * 2               // four points, two floats per point.
        * Float.SIZE_BYTES // four bytes per float.
  )
    .order(ByteOrder.nativeOrder())
    .asFloatBuffer()

  /** [FloatArray] of 2D array containing 4 2D points. */
  private val vertexArray = FloatArray(8)

  /** The texture matrix location. */
  private var texMatrixLocation: Int = 0

  /** Alpha of the [Renderable]. Range: [0, 1]. Created state: pass through (alpha = 1). */
  private var alpha = 1f
    set(value) {
      // Out-of-range values are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0.
      field = value.coerceIn(minimumValue = 0f, maximumValue = 1f)
    }

  /** The location of [alpha] in the fragment shader. */
  private var alphaLocation: Int = 0

  /** The texture matrix for rendering the texture to the screen. */
  private val texMatrix = FloatArray(16)

  /**
   * Prepares the state for drawing a visual [Renderable] with the specified texture id.
   *
   * @param presentationTime The presentation time, used for animation and retrieving the
   * [Renderable] state on the timeline's specified time.
   * @param renderable The [Renderable] to draw.
   * @param textureId The OpenGl id of the texture.
   */
  open fun render(
    presentationTime: Long,
    renderable: Renderable,
    textureId: Int,
  ) {
    this.textureId = textureId
    val renderableState = renderable.stateAt(
      /* presentationTime = */
      presentationTime,
      /* isEditOn = */
      false
    )
    computeVertexArray(
      /* renderableState = */
      renderableState,
      /* vertexArray = */
      vertexArray
    )
    // draw() hands vertexBuffer, not vertexArray, to glVertexAttribPointer, so the array must be
    // copied in each frame.
    vertexBuffer.writeFloats(vertexArray)
    alpha = renderable.getAlphaAt(time = presentationTime)
    computeTransformMatrix(
      /* matrix = */
      texMatrix,
      /* state = */
      renderableState
    )
  }

  /**
   * Returns the input texture source type.
   */
  protected val textureTarget: TextureTarget
    get() = mainTextureTarget

  /**
   * aPosition gets only 2 floats, so GL supplies z=0 and w=1. The translations in uTexMatrix
   * therefore apply when mapping clip coordinates to texture coordinates.
   */
  override val vertexShader: String
    get() = """
attribute vec4 aPosition;
uniform mat4 uTexMatrix;
varying vec2 vTextureCoord;

void main() {
    gl_Position = aPosition;
    vTextureCoord = (uTexMatrix * aPosition).xy;
}""".trimIndent()

  /**
   * These names must match the shader uniforms; a missing name yields -1.
   */
  override fun initLocations(programHandle: Int) {
    texMatrixLocation = getUniformLocation(programHandle, "uTexMatrix")
    alphaLocation = getUniformLocation(programHandle, "uAlpha")
  }

  /**
   * Unbinds textures bonded to the texture target, should be called after drawing.
   */
  protected open fun unbindTextures() {
    glBindTexture(textureTarget.value, 0)
  }

  /**
   * Binds the textures and sets the uniform variables, should be called before drawing. Called by
   * [draw].
   *
   * @see [getUniformLocation]
   */
  protected open fun setUniforms() {
    // Set the texture.
    glActiveTexture(GLES20.GL_TEXTURE0)
    // sTexture is never set explicitly; sampler uniforms default to unit 0, which matches
    // GL_TEXTURE0 here.
    glBindTexture(/* target = */textureTarget.value, /* texture = */textureId)

    // Copy the texture transformation matrix over.
    glUniformMatrix4fv(
      /* location = */
      texMatrixLocation,
      /* count = */
      1,
      /* transpose = */
      false,
      /* value = */
      texMatrix,
      /* offset = */
      0
    )
    GlUtils.checkGlError("glUniformMatrix4fv")

    // Set the alpha
    glUniform1f(alphaLocation, alpha)
    GlUtils.checkGlError("glUniform1f")
  }

  override val fragmentShader: String
    get() = """
        ${if (mainTextureTarget.value == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) "#extension GL_OES_EGL_image_external : require" else ""}
        precision mediump float;

        varying vec2 vTextureCoord;
        uniform ${mainTextureTarget.typeName} sTexture;
        uniform float uAlpha;

        $smoothClipSource

        void main() {
            vec4 textureColor = texture2D(sTexture, vTextureCoord); 
            gl_FragColor = vec4(textureColor.rgb * uAlpha, textureColor.a * uAlpha);
        }
    """.trimIndent()

  /**
   * Draws the rectangle prepared by [render] with the GL program, creating the program if
   * necessary. [render] ([texMatrix] effects) must be called before this.
   */
  fun draw() {
    // Checked before programHandle is read, since that read may create the program.
    checkNotReleased()
    GlUtils.checkGlError("draw start")

    // Select the program.
    glUseProgram(programHandle)
    GlUtils.checkGlError("glUseProgram")

    // Enable vertex for vertexBuffer.
    glEnableVertexAttribArray(positionHandle)
    GlUtils.checkGlError("glEnableVertexAttribArray")

    // Connect vertexBuffer to "aPosition".
    glVertexAttribPointer(
      /* indx = */
      positionHandle,
      /* size = */
      2,
      /* type = */
      GLES20.GL_FLOAT,
      /* normalized = */
      false,
      /* stride = */
      2 * 4,
      /* ptr = */
      vertexBuffer
    )
    GlUtils.checkGlError("glVertexAttribPointer")

    // glUniform* targets the current program, so this must run after glUseProgram.
    setUniforms()

    // Draw the rect.
    glDrawArrays(
      /* mode = */
      GLES20.GL_TRIANGLE_STRIP,
      /* first = */
      0,
      /* count = */
      4
    )
    GlUtils.checkGlError("glDrawArrays")

    unbindTextures()

    // Done -- disable program, etc.
    glDisableVertexAttribArray(positionHandle)
    // Leaves no program current for other GL users sharing the context.
    glUseProgram(0)
  }

  /**
   * Wrapper for [GlProgram.createTexture].
   */
  fun generateTexture(): Int = createTexture(
    textureTarget = mainTextureTarget,
  )

  protected companion object
}
