package com.garviria.renrenex.photoeffect.effect

import android.graphics.Bitmap
import android.opengl.GLES20
import gpufilter.GpuFilterBase
import kotlin.math.max
import kotlin.math.min

/**
 * Filter that also applies opacity and scale
 *
 * @param fragmentShader the fragment shader source
 */
open class OpacityScaleFilter(
  fragmentShader: String
) : GpuFilterBase(fragmentShader) {

  private var opacityLocation: Int = 0
  private var scaleLocation: Int = 0
  // 0 normalizes by the larger of the two aspect ratios, anything else by the smaller one
  private var fillMode: Int = 0

  private var opacity: Float = 1f


  /**
   * glGetUniformLocation returns -1 when the shader has no iOpacity uniform, so the upload is
   * skipped.
   */
  private fun uploadOpacity(value: Float) {
    if (opacityLocation != -1) {
      setFloat(opacityLocation, value)
    }
  }

  /**
   * Example: output 1000x500 gives screenRatio 2; a 1000x1000 bitmap gives imageRatio 1. With
   * fillMode 0 the divisor is 2, giving (1, 0.5); otherwise it is 1, giving (2, 1).
   */
  private fun uploadScale() {
    val bitmap = getInputBitmap() ?: return
    // Returns early until both a bitmap and a non-zero output size exist, which also avoids
    // dividing by a zero height.
    if (getOutputWidth() == 0 || getOutputHeight() == 0) return

    val screenRatio = getOutputWidth().toFloat() / getOutputHeight()
    val imageRatio = bitmap.width.toFloat() / bitmap.height

    val normalizeFactor = if (fillMode == 0) {
      max(screenRatio, imageRatio)
    } else {
      min(screenRatio, imageRatio)
    }
    setFloatVec2(scaleLocation, floatArrayOf(
      screenRatio / normalizeFactor,
      imageRatio / normalizeFactor
    ))
  }

  /**
   * The scale depends on both the input bitmap and the output size, so it is re-uploaded whenever
   * either one changes.
   */
  override fun setInputBitmap(bitmap: Bitmap?) {
    super.setInputBitmap(bitmap)
    uploadScale()
  }

  /**
   * Sets the opacity applied to the output.
   */
  fun setOpacity(value: Float) {
    // Cached so that onInit can upload a value set before the program exists.
    opacity = value
    uploadOpacity(opacity)
  }

  public override fun onInit() {
    super.onInit()

    opacityLocation = GLES20.glGetUniformLocation(getProgram(), "iOpacity")
    scaleLocation = GLES20.glGetUniformLocation(getProgram(), "iScale")
    uploadOpacity(opacity)
  }

  override fun onOutputSizeChanged(width: Int, height: Int) {
    super.onOutputSizeChanged(width, height)
    uploadScale()
  }
}
