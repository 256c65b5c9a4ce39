package app.render.gl

import android.graphics.Matrix
import android.opengl.GLES20
import android.opengl.GLES20.glGetAttribLocation
import android.opengl.GLES20.glGetUniformLocation
import app.render.Renderable
import media.player.gles.core.GlUtils
import com.garviria.util.debug.logInfoWithTag

/**
 * Base class for GL programs. Manages the creation of a GL program and related resources.
 */
abstract class GlProgram(
  private val outputWidth: Float,
  private val outputHeight: Float,
) {
  /**
   * Vertex shader
   * */
  abstract val vertexShader: String

  /**
   * Fragment shader
   * */
  abstract val fragmentShader: String

  /**
   * Converts the vertices from Canvas coordinates to OpenGL coordinates.
   * */
  private val transformMatrix = Matrix()

  /**
   * The GL program handle, creation will be deferred until the first access.
   */
  protected val programHandle: Int by lazy {
    // Deferred so that initAttributes and initLocations overrides and subclass shader getters run
    // after subclass fields are initialized, not from the base constructor. The first read issues
    // GL calls, so it needs a current GL context on that thread.
    createProgram()
      .also(::initAttributes)
      .also(::initLocations)
      .also { released = false }
  }

  private var released = false
  /**
   * Stays 0 until programHandle is first read and initAttributes runs.
   */
  protected var positionHandle: Int = 0
    private set

  /**
   * Creates GL program.
   */
  private fun createProgram(): Int =
    GlUtils.createProgram(vertexShader, fragmentShader).takeIf { it != 0 }
      ?.also { programHandle ->
        logInfoWithTag(
          msg = "Created program $programHandle (${this::class.java.simpleName})",
          tag = TAG,
        )
      }
      ?: throw IllegalStateException("Unable to create program")

  /**
   * Throws an exception if program is released.
   */
  protected fun checkNotReleased() {
    // Every GL-touching helper calls this first, including the lazy init path through
    // getAttribLocation and getUniformLocation.
    if (released) throw IllegalStateException("Program already released")
  }

  /**
   * Assigns positionHandle from the vertex shader attribute "aPosition".
   * @param programHandle the result of [programHandle]
   */
  protected open fun initAttributes(programHandle: Int) {
    // glGetAttribLocation yields -1 when the name is not an active attribute of the program.
    val vertexCoordinate = getAttribLocation(
      programHandle = programHandle,
      name = "aPosition",
    )
    positionHandle = vertexCoordinate
  }

  /**
   * Gets attribute location through glGetAttribLocation.
   */
  protected fun getAttribLocation(programHandle: Int, name: String): Int {
    checkNotReleased()
    return glGetAttribLocation(programHandle, name).also {
      GlUtils.checkLocation(it, name)
    }
  }

  /**
   * Creates a OpenGL texture via glGenTextures.
   *
   * Side effect: [GLES20.glTexParameteri] is called to change the filter and wrap parameters.
   *
   * @param textureTarget the type of the texture you want to generate.
   * @return the texture id
   */
  protected fun createTexture(textureTarget: TextureTarget): Int {
    checkNotReleased()
    val textures = IntArray(1)
    GLES20.glGenTextures(1, textures, 0).also { GlUtils.checkGlError("glGenTextures") }
    val textureId = textures[0]
    // glTexParameteri acts on the texture currently bound to the target, so the bind must come
    // first. The new texture is still bound when this returns.
    GLES20.glBindTexture(textureTarget.value, textureId)
    GlUtils.checkGlError("glBindTexture $textureId")

    // NEAREST/LINEAR filtering with CLAMP_TO_EDGE wrapping is what external OES textures accept.
    // In GLES 2.0 it also lets non-power-of-two sizes sample without mipmaps.
    GLES20.glTexParameteri(
      textureTarget.value, GLES20.GL_TEXTURE_MIN_FILTER,
      GLES20.GL_NEAREST
    )
    GlUtils.checkGlError("GL_TEXTURE_MIN_FILTER")

    GLES20.glTexParameteri(
      textureTarget.value, GLES20.GL_TEXTURE_MAG_FILTER,
      GLES20.GL_NEAREST
    )
    GlUtils.checkGlError("GL_TEXTURE_MAG_FILTER")

    GLES20.glTexParameteri(
      textureTarget.value, GLES20.GL_TEXTURE_WRAP_S,
      GLES20.GL_CLAMP_TO_EDGE
    )
    GlUtils.checkGlError("GL_TEXTURE_WRAP_S")

    GLES20.glTexParameteri(
      textureTarget.value, GLES20.GL_TEXTURE_WRAP_T,
      GLES20.GL_CLAMP_TO_EDGE
    )
    GlUtils.checkGlError("GL_TEXTURE_WRAP_T")
    return textureId
  }

  /**
   * Gets "uniform" variable location through glGetUniformLocation.
   *
   * @param programHandle the result of [programHandle]
   * @param name the name of the uniform variable in the shaders
   * */
  protected fun getUniformLocation(programHandle: Int, name: String): Int {
    checkNotReleased()
    return glGetUniformLocation(programHandle, name).also {
      GlUtils.checkLocation(it, name)
    }
  }

  /**
   * Initializes custom uniform variables through glGetUniformLocation
   */
  protected abstract fun initLocations(programHandle: Int)

  /**
   * Computes 4 vertices of a rectangle in openGL coordinate.
   * */
  protected fun computeVertexArray(
    renderableState: Renderable.State,
    vertexArray: FloatArray,
  ) {
    // The corner order is (-,-), (+,-), (-,+), (+,+), which covers the rect as a GL_TRIANGLE_STRIP
    // of 4 vertices. vertexArray needs at least 8 floats.
    val halfWidth = renderableState.width / 2
    val halfHeight = renderableState.height / 2
    vertexArray[0] = -halfWidth
    vertexArray[1] = -halfHeight
    vertexArray[2] = +halfWidth
    vertexArray[3] = -halfHeight
    vertexArray[4] = -halfWidth
    vertexArray[5] = +halfHeight
    vertexArray[6] = +halfWidth
    vertexArray[7] = +halfHeight

    // convert from Canvas coordinate to OpenGL coordinate
    transformMatrix.reset()
    // The rotation must come before the translation because the vertices are centred on the
    // origin. The rect then spins about its own centre, and (x, y) is where that centre lands in
    // canvas pixels. setRotate takes degrees.
    transformMatrix.setRotate(renderableState.rotation)
    transformMatrix.postTranslate(renderableState.x, renderableState.y)
    // Worked example for a 1000×500 output: canvas (0, 0) maps to GL (-1, 1), canvas (1000, 500)
    // maps to (1, -1) and the centre (500, 250) maps to (0, 0). The negative y scale flips
    // Canvas's downward y axis into GL's upward one.
    transformMatrix.postScale(2f / outputWidth, -2f / outputHeight)
    transformMatrix.postTranslate(-1f, 1f)

    // mapPoints() will apply transformMatrix to [vertexArray] and store the result at same place.
    transformMatrix.mapPoints(vertexArray)
  }

  /**
   * Computes the matrix which converts the OpenGL vertex coordinates into the texture coordinates
   * of a [Renderable.State]. Used to provide texture matrix uniforms such as "uTexMatrix"
   * in the vertex shader.
   */
  protected fun computeTransformMatrix(
    matrix: FloatArray,
    state: Renderable.State,
  ) {
    android.opengl.Matrix.setIdentityM(matrix, 0)
    // Matrix.*M calls multiply on the right, so a point goes through these steps in reverse:
    // offset, y scale by 1/ratio, rotate, scale, then shift by 0.5. With no rotation, a
    // full-output state (width=W, height=H, x=W/2, y=H/2) gives tex = (0.5 + 0.5·gx, 0.5 -
    // 0.5·gy).
    val outputRatio = outputWidth / outputHeight
    // move the origin to (0.5, 0.5)
    android.opengl.Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f)
    // scaleX: convert the value of the vertex shader according to width in render state
    val scaleX = outputWidth * 0.5f / state.width
    val scaleY = -outputHeight * 0.5f / state.height
    // The outputRatio and 1/outputRatio scales bracket the rotation so that it happens with equal
    // pixel units on both axes. Without them, a rotated rect is skewed on non-square output.
    android.opengl.Matrix.scaleM(matrix, 0, scaleX, scaleY * outputRatio, 1f)
    // rotate the whole rectangle
    android.opengl.Matrix.rotateM(matrix, 0, state.rotation, 0f, 0f, 1f)
    // because scaleY will affect rotate.
    android.opengl.Matrix.scaleM(matrix, 0, 1f, 1f / outputRatio, 1f)
    // offset the center
    android.opengl.Matrix.translateM(
      matrix, 0,
      1f - 2 * state.x / outputWidth,
      -(1f - 2 * state.y / outputHeight), 0f
    )
  }

  companion object {
    private val TAG = "Grafika"

    /**
     * Shared GLSL text pasted into fragment shaders. getSmoothClip fades alpha and rgb together
     * within SMOOTH_LENGTH of each edge of the [0, 1] texture square, so output stays
     * premultiplied.
     */
    @JvmStatic
    protected val smoothClipSource: String = """
      #define SMOOTH_LENGTH 0.005
      
      #define clippedColor(color, coord) (getSmoothClip((color), (coord)))
      #define clippedTexture(sampler, coord) (getSmoothClip(texture2D((sampler), (coord)), coord))
      
      bool isValidCoord(const vec2 coord) {
          return coord.x <= 1.0 && coord.x >= 0.0 && coord.y <= 1.0 && coord.y >= 0.0;
      }
      
      float getBoundaryAlpha(const vec2 coord, const float smoothLength) {
          float alphaXUpper = smoothstep(1.0, 1.0 - smoothLength, coord.x);
          float alphaXLower = smoothstep(0.0, 0.0 + smoothLength, coord.x);
          float alphaYUpper = smoothstep(1.0, 1.0 - smoothLength, coord.y);
          float alphaYLower = smoothstep(0.0, 0.0 + smoothLength, coord.y);
          return alphaXUpper * alphaYUpper * alphaXLower * alphaYLower;
      }
      
      float getOuterBoundaryAlpha(const vec2 coord, const float smoothLength) {
          float alphaXUpper = smoothstep(1.0 - smoothLength, 1.0, coord.x);
          float alphaXLower = smoothstep(0.0 + smoothLength, 0.0, coord.x);
          float alphaYUpper = smoothstep(1.0 - smoothLength, 1.0, coord.y);
          float alphaYLower = smoothstep(0.0 + smoothLength, 0.0, coord.y);
          return clamp(alphaXUpper + alphaXLower + alphaYUpper + alphaYLower, 0.0, 1.0);
      }
      
      vec4 getSmoothClip(const vec4 color, const vec2 coord) {
          float additionalAlpha = getBoundaryAlpha(coord, SMOOTH_LENGTH);
          return vec4(color.rgb * additionalAlpha, color.a * additionalAlpha);
      }
      
      vec4 getBorderColorSmoothClip(
          const vec4 color,
          const vec2 outerProjectedCoord,
          const vec2 innerProjectedCoord
      ) {
          float insideOfOuterBoundaryAlpha = getBoundaryAlpha(outerProjectedCoord, SMOOTH_LENGTH);
          float outsideOfInnerBoundaryAlpha = getOuterBoundaryAlpha(innerProjectedCoord, SMOOTH_LENGTH);
          float additionalAlpha = insideOfOuterBoundaryAlpha * outsideOfInnerBoundaryAlpha;
          return vec4(color.rgb * additionalAlpha, color.a * additionalAlpha);
      }""".trimIndent()
  }
}
