/*
 * Feeds shaders a clock: before each draw, iTime is set to the seconds elapsed since startTime.
 * startTime begins at construction and can be moved or reset.
 */
package app.glfilter

import java.nio.FloatBuffer

open class AnimatedShaderFilter(vertexShader: String, fragmentShader: String) :
    UniformShaderFilter(vertexShader, fragmentShader) {

    private var startTime: Long = System.currentTimeMillis()

    fun setStartTime(time: Long) {
        startTime = time
    }

    fun resetStartTime() {
        startTime = System.currentTimeMillis()
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        // Converts milliseconds to seconds, so 2500 ms elapsed gives iTime 2.5.
        setTime((System.currentTimeMillis() - startTime) / 1000.0f)
        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }
}
