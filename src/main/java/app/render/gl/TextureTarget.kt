/*
 * Pairs each GL texture target constant with the sampler type name that shaders declare for it.
 */
package app.render.gl

import android.opengl.GLES11Ext
import android.opengl.GLES20

enum class TextureTarget(
  val value: Int,
  val typeName: String,
) {
  GL_TEXTURE_2D(GLES20.GL_TEXTURE_2D, "sampler2D"),
  GL_TEXTURE_EXTERNAL_OES(
    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
    "samplerExternalOES",
  ),
  ;
}
