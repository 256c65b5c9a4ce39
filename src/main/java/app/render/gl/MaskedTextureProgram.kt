package app.render.gl

import android.opengl.GLES20
import android.opengl.GLES20.glActiveTexture
import android.opengl.GLES20.glBindTexture
import android.opengl.GLES20.glUniform1i
import android.opengl.GLES20.glUniformMatrix4fv
import app.render.MaskTexture
import app.render.Renderable
import media.player.gles.core.GlUtils

/**
 * A [TextureProgram] which also supports drawing the [Renderable] with mask image.
 */
open class MaskedTextureProgram(
  outputWidth: Float,
  outputHeight: Float,
  mainTextureTarget: TextureTarget,
) : TextureProgram(
  outputWidth = outputWidth,
  outputHeight = outputHeight,
  mainTextureTarget = mainTextureTarget,
) {
  /**
   * @see [getUniformLocation]
   */
  private var applyMaskLocation: Int = 0

  /**
   * @see [getUniformLocation]
   */
  private var maskSamplerLocation: Int = 0

  /**
   * @see [getUniformLocation]
   */
  private var maskMatrixLocation: Int = 0

  private val maskMatrix = FloatArray(16)

  /**
   * The [MaskTexture] information used to draw the mask.
   * Setting to `null` means there's no mask image.
   */
  private var maskTexture: MaskTexture? = null
    set(value) {
      // null means no mask, while an id of -1 is rejected with IllegalArgumentException.
      if (value != null && value.textureId == -1) throw IllegalArgumentException("Invalid texture id")
      field = value
    }

  /**
   * @see render
   */
  override fun render(
    presentationTime: Long,
    renderable: Renderable,
    textureId: Int,
  ) = renderWithMask(
    presentationTime = presentationTime,
    renderable = renderable,
    textureId = textureId,
    maskTexture = null,
  )

  /**
   * Prepares the state for drawing a visual [Renderable] and the mask [MaskTexture] with the
   * specified texture id.
   *
   * @param presentationTime The presentation time, used for animation and retrieving the
   * [Renderable] state on the timeline's specified time.
   * @param renderable The [Renderable] to draw.
   * @param textureId The OpenGl id of the texture.
   * @param maskTexture The mask texture applied to the [renderable]. `null` means no mask
   * texture is applied.
   */
  fun renderWithMask(
    presentationTime: Long,
    renderable: Renderable,
    textureId: Int,
    maskTexture: MaskTexture?,
  ) {
    // The main texMatrix, alpha and vertices are set first. The maskTexture setter below can then
    // still throw for id -1 after that state has been updated.
    super.render(presentationTime, renderable, textureId)
    this.maskTexture = maskTexture
    // With no mask, maskMatrix keeps its previous contents and setUniforms does not upload it.
    if (maskTexture == null) return

    val maskState = maskTexture.maskRenderable.stateAt(presentationTime, withBorder = false)
    // The mask follows its own renderable's state, so it can move or rotate independently of the
    // main texture.
    computeTransformMatrix(maskMatrix, maskState)
  }

  /**
   * Calls [getUniformLocation] to get the locations of additional uniform fields.
   */
  override fun initLocations(programHandle: Int) {
    // The base locations must be filled as well, because the inherited setUniforms uses them.
    super.initLocations(programHandle)
    applyMaskLocation = getUniformLocation(programHandle, "isApplyMask")
    maskSamplerLocation = getUniformLocation(programHandle, "sMaskTexture")
    maskMatrixLocation = getUniformLocation(programHandle, "uMaskMatrixLoc")
  }

  /**
   * Also handles the texture target of the [MaskTexture].
   */
  override fun unbindTextures() {
    super.unbindTextures()
    val maskTexture = this.maskTexture ?: return
    glBindTexture(maskTexture.textureTarget.value, 0)
  }

  /**
   * Also binds [MaskTexture].
   *
   * @see [getUniformLocation]
   */
  override fun setUniforms() {
    super.setUniforms()
    val isApplyMask = maskTexture != null

    // GLSL bool uniforms are set through glUniform1i; any nonzero value means true.
    glUniform1i(applyMaskLocation, if (isApplyMask) 1 else 0)

    // Set the texture for mask.
    // The mask sampler reads from texture unit 1.
    glUniform1i(maskSamplerLocation, 1)
    glActiveTexture(GLES20.GL_TEXTURE1)
    glBindTexture(TextureTarget.GL_TEXTURE_2D.value, maskTexture?.textureId ?: -1)

    // When isApplyMask is false the shader never reads vMaskTextureCoord, so the matrix is
    // skipped.
    if (maskTexture != null) {
      // Copy the texture transformation matrix over.
      glUniformMatrix4fv(
        /* location = */
        maskMatrixLocation,
        /* count = */
        1,
        /* transpose = */
        false,
        /* value = */
        maskMatrix,
        /* offset = */
        0
      )
      GlUtils.checkGlError("glUniformMatrix4fv")
    }
  }

  override val fragmentShader: String
    get() {
    // #extension must precede the precision statement and all other code, and it is required when
    // sTexture is samplerExternalOES.
    return """
        #extension GL_OES_EGL_image_external : require

        precision mediump float;

        varying vec2 vTextureCoord;
        uniform ${textureTarget.typeName} sTexture;

        uniform float uAlpha;

        uniform bool isApplyMask;
        varying vec2 vMaskTextureCoord;
        uniform ${TextureTarget.GL_TEXTURE_2D.typeName} sMaskTexture;

        $smoothClipSource

        void main() {
            vec4 textureColor = clippedTexture(sTexture, vTextureCoord);
            float alphaFromMask;
            if (isApplyMask) {
                alphaFromMask = clippedTexture(sMaskTexture, vMaskTextureCoord).a;
            } else {
                alphaFromMask = 1.0;
            }
            float additionAlpha = uAlpha * alphaFromMask;
            gl_FragColor = vec4(textureColor.rgb * additionAlpha, textureColor.a * additionAlpha);
        }
    """.trimIndent()
  }

  /**
   * Both varyings come from the same clip-space aPosition; each matrix maps it into its own
   * texture's coordinates.
   */
  override val vertexShader: String
    get() {
    return """
attribute vec4 aPosition;
uniform mat4 uTexMatrix;
varying vec2 vTextureCoord;
uniform mat4 uMaskMatrixLoc;
varying vec2 vMaskTextureCoord;

void main() {
    gl_Position = aPosition;
    vTextureCoord = (uTexMatrix * aPosition).xy;
    vMaskTextureCoord = (uMaskMatrixLoc * aPosition).xy;
}""".trimIndent()
  }
}
