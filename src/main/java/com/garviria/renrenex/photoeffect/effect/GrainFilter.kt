/*
 * Draws the input texture with added film grain on the GPU and serves as its own AdjustableFilter,
 * needing no extra bitmap. The fragment shader hashes each texture coordinate into a pseudo-random
 * value, passes it through a Gaussian curve, and scales it per channel by how far that channel is
 * below 1, so lighter colors get less grain. It then doubles the result and adds it times the
 * intensity uniform. The Kotlin side keeps the last intensity so onInit can upload it once the
 * program exists and its uniform location is known.
 */
package com.garviria.renrenex.photoeffect.effect

import android.graphics.Bitmap
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

class GrainFilter : Filter(VERTEX_SHADER, FRAGMENT_SHADER),
    AdjustableFilter {
  companion object {
    private const val VERTEX_SHADER =
        "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}"

    private const val FRAGMENT_SHADER = """
            precision highp float;
            varying vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float intensity;
            
            float gaussian(float z, float u, float o) {
                const float pi = 3.14159265358979323846;
                return (1.0 / (o * sqrt(2.0 * pi))) * exp(-((z - u) * (z - u)) / (2.0 * o * o));
            }
            
            float random(vec2 co) {
                return fract(sin(dot(co.xy, vec2(12.9898, 78.233))) * 43758.5453);
            }

            void main() {
                vec4 color = texture2D(inputImageTexture, textureCoordinate);
                float mean = 0.0;
                float variance = 0.5;
                float t = 1.1;
                float seed = dot(textureCoordinate, vec2(12.9898, 78.233));
                float noise = fract(sin(seed) * 43758.5453 + t);
                noise = gaussian(noise, mean, variance * variance);
                // Calculate grain
                vec3 grain = vec3(noise) * (1.0 - color.rgb);
                grain *= 2.0;
                
                color.rgb += grain * intensity;
                gl_FragColor = vec4(color.rgb, color.a);
            }
        """
  }


  override val filter: Filter
    get() = this

  override val needsBitmap: Boolean
    get() = false

  private var intensityLocation = 0
  private var intensity = 0.1f

  private fun uploadIntensity(intensity: Float) {
    // glGetUniformLocation returns -1 when the program has no such active uniform, in which case
    // the upload is skipped.
    if (intensityLocation != -1) {
      setFloat(intensityLocation, intensity)
    }
  }

  private fun applyIntensity(value: Float) {
    intensity = value
    uploadIntensity(intensity)
  }

  override fun setIntensity(intensity: Float) {
    // Through FilterEffectProxy with range 0..100, a slider value of 100 arrives as 1.0 and
    // becomes 0.1, the same as the starting intensity.
    applyIntensity(intensity * 0.1f)
  }

  public override fun onInit() {
    super.onInit()
    intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity")
    uploadIntensity(intensity)
  }

  override fun applyBitmap(bitmap: Bitmap) {}
}
