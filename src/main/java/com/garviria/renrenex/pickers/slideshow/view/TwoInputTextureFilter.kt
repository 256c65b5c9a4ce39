/*
 * Runs a GPUImage shader with two bitmap inputs, bound to texture units 0 and 1, each with its own
 * texture-coordinate attribute. Construction fills both coordinate buffers, and onInit looks up
 * the attribute and uniform locations by name in the linked program. setInputBitmaps stores the
 * bitmaps and queues their GPU uploads with runOnDraw, so uploads happen on the GL thread before a
 * later draw; onInitialized queues them again for bitmaps set before init. Each frame
 * onDrawArraysPre binds both textures, and onDestroy deletes them and resets the ids.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.graphics.Bitmap
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.NO_TEXTURE
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture
import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Filter drawing two input bitmaps, each bound to its own texture unit and texture coordinates.
 */
open class TwoInputTextureFilter : Filter {
  companion object;

  private var textureUniform1 = 0
  private var texCoordHandle1 = 0

  /**
   * Both buffers are filled with the same rotated coordinates, one for each input.
   */
  private var texTexCoordBuffer: ByteBuffer? = null
  private var texOutputCoordBuffer: ByteBuffer? = null

  /**
   * Kept so onInitialized can queue the upload again.
   */
  private var bitmap1: Bitmap? = null
  private var textureWidthLoc1 = 0
  private var textureHeightLoc1 = 0

  private var textureUniform2 = 0
  private var texCoordHandle2 = 0

  private var bitmap2: Bitmap? = null
  private var textureWidthLoc2 = 0
  private var textureHeightLoc2 = 0

  /**
   * NO_TEXTURE means not uploaded yet. setBitmap uploads only while the id is NO_TEXTURE, and
   * release() sets it back to NO_TEXTURE.
   */
  private var texture1Id = NO_TEXTURE
  private var texture2Id = NO_TEXTURE

  // Default vertex shader passing both texture coordinates through.
  constructor(fragmentShader: String) : this(
    "\n            attribute vec4 position;\n            attribute vec4 inputTextureCoordinate1;\n            attribute vec4 inputTextureCoordinate2;\n            \n            varying vec2 textureCoordinate1;\n            varying vec2 textureCoordinate2;\n            \n            void main()\n            {\n                gl_Position = position;\n                textureCoordinate1 = inputTextureCoordinate1.xy;\n                textureCoordinate2 = inputTextureCoordinate2.xy;\n            }\n            ",
    fragmentShader
  ) {
  }

  /**
   * Filling both coordinate buffers here means onDrawArraysPre never finds them null.
   */
  constructor(vertexShader: String, fragmentShader: String) : super(vertexShader, fragmentShader) {
    setRotation(Rotation.NORMAL, false, false)
  }

  private fun setBitmap1(bitmap1: Bitmap?) {
    // A recycled bitmap is ignored and the stored reference stays as it was; a null clears the
    // reference but leaves any uploaded texture in place.
    if (bitmap1 != null && bitmap1.isRecycled) return
    this.bitmap1 = bitmap1
    bitmap1 ?: return
    runOnDraw {
      // This is checked again on the GL thread because the bitmap may be recycled between queuing
      // and running; once texture1Id holds an id, later bitmaps are stored but not uploaded until
      // onDestroy resets it.
      if (texture1Id == NO_TEXTURE && bitmap1 != null && !bitmap1.isRecycled) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // NO_TEXTURE asks loadTexture for a new texture, and false leaves the bitmap unrecycled so
        // it stays usable for a later upload.
        val gpuTexId = loadTexture(bitmap1, NO_TEXTURE, false)
        texture1Id = gpuTexId

        this@TwoInputTextureFilter.setInteger(textureWidthLoc1, bitmap1.width)
        this@TwoInputTextureFilter.setInteger(textureHeightLoc1, bitmap1.height)

      }
    }
  }

  private fun setBitmap2(bitmap2: Bitmap?) {
    if (bitmap2 != null && bitmap2.isRecycled) return
    this.bitmap2 = bitmap2
    bitmap2 ?: return
    runOnDraw {
      if (texture2Id == NO_TEXTURE && bitmap2 != null && !bitmap2.isRecycled) {
        // Same flow as setBitmap1, but on unit 1 and into texture2Id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        val gpuTexId = loadTexture(bitmap2, NO_TEXTURE, false)
        texture2Id = gpuTexId

        this@TwoInputTextureFilter.setInteger(textureWidthLoc2, bitmap2.width)
        this@TwoInputTextureFilter.setInteger(textureHeightLoc2, bitmap2.height)

      }
    }
  }

  fun setInputBitmaps(bitmap1: Bitmap, bitmap2: Bitmap ) {
    // If either bitmap is recycled, neither is stored, so the pair is set together or not at all.
    if (!bitmap1.isRecycled && !bitmap2.isRecycled) {
      setBitmap1(bitmap1)
      setBitmap2(bitmap2)
    }
  }

  fun setRotation(rotation: Rotation, flipHorizontal: Boolean, flipVertical: Boolean) {
    // 8 floats per coordinate buffer
    val cubeBuffer1 = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)
    // 32 bytes hold 8 floats of 4 bytes each: an (s, t) pair for each of the four quad vertices;
    // flip sets the limit to 8 and rewinds to 0.
    val coordBuffer1 = ByteBuffer
      .allocateDirect(32).order(ByteOrder.nativeOrder())
    coordBuffer1.asFloatBuffer().also {
      it.put(cubeBuffer1)
      it.flip()
    }
    texTexCoordBuffer = coordBuffer1

    val cubeBuffer2 = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)
    val coordBuffer2 = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
    coordBuffer2.asFloatBuffer().also {
      it.put(cubeBuffer2)
      it.flip()
    }
    texOutputCoordBuffer = coordBuffer2

  }

  override fun onDestroy() {
    super.onDestroy()

    // Deleting id 0, which is the case when nothing was uploaded, is ignored by OpenGL ES.
    GLES20.glDeleteTextures(1, intArrayOf(texture1Id), 0)
    texture1Id = NO_TEXTURE

    GLES20.glDeleteTextures(1, intArrayOf(texture2Id), 0)
    texture2Id = NO_TEXTURE

  }

  /**
   * Runs before each draw call: texture1Id goes to unit 0 and texture2Id to unit 1, and each
   * sampler uniform is set to its unit number.
   */
  override fun onDrawArraysPre() {
    GLES20.glEnableVertexAttribArray(texCoordHandle1)

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1Id)

    GLES20.glUniform1i(textureUniform1, 0)
    // Rewinds the buffer because the pointer call reads from its current position.
    texTexCoordBuffer!!.position(0)
    GLES20.glVertexAttribPointer(
      texCoordHandle1, 2, GLES20.GL_FLOAT, false, 0, texTexCoordBuffer
    )

    GLES20.glEnableVertexAttribArray(texCoordHandle2)

    GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id)

    GLES20.glUniform1i(textureUniform2, 1)
    texOutputCoordBuffer!!.position(0)
    GLES20.glVertexAttribPointer(
      texCoordHandle2, 2, GLES20.GL_FLOAT, false, 0, texOutputCoordBuffer
    )

  }

  /**
   * Locations come from names in the linked program; a fragment shader must declare
   * inputImageTexture1/2 and the iTextureWidth/Height uniforms, or the lookups return -1.
   */
  override fun onInit() {
    super.onInit()

    texCoordHandle1 = GLES20.glGetAttribLocation(program, "inputTextureCoordinate1")
    textureUniform1 = GLES20.glGetUniformLocation(program, "inputImageTexture1")

    texCoordHandle2 = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2")
    textureUniform2 = GLES20.glGetUniformLocation(program, "inputImageTexture2")

    GLES20.glEnableVertexAttribArray(texCoordHandle1)
    GLES20.glEnableVertexAttribArray(texCoordHandle2)

    // Uniforms receiving the pixel size of each input texture.
    textureWidthLoc1 = GLES20.glGetUniformLocation(program, "iTextureWidth1")
    textureHeightLoc1 = GLES20.glGetUniformLocation(program, "iTextureHeight1")

    textureWidthLoc2 = GLES20.glGetUniformLocation(program, "iTextureWidth2")
    textureHeightLoc2 = GLES20.glGetUniformLocation(program, "iTextureHeight2")

  }

  override fun onInitialized() {
    super.onInitialized()
    // Re-queues uploads for bitmaps given before init; the NO_TEXTURE check keeps a texture from loading
    // twice.
    bitmap1?.also { if (!it.isRecycled) setBitmap1(bitmap1) }
    bitmap2?.also { if (!it.isRecycled) setBitmap2(bitmap2) }
  }
}
