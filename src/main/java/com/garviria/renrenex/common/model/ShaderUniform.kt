/*
 * Models typed GLSL uniform values and uploads them to a GL program. Each subclass holds the
 * values for one uniform type. uploadToProgram looks up the location by the stored name, then
 * picks the matching glUniform call by subclass. The program must already be current via
 * glUseProgram, because glUniform calls act on the bound program, not on programId.
 */
package com.garviria.renrenex.common.model

import android.opengl.GLES20

sealed class ShaderUniform(private val variableName: String) {

    class FloatUniform(name: String, val value: Float): ShaderUniform(name)

    class IntUniform: ShaderUniform("") {
        var value: Int = 0
            private set
    }

    class Vec2Uniform: ShaderUniform("") {
        var first: Float = 0f
            private set
        var second: Float = 0f
            private set
    }

    class Vec3Uniform(name: String, val first: Float, val second: Float, val third: Float): ShaderUniform(name)

    class Vec4Uniform: ShaderUniform("") {
        var first: Float = 0f
            private set
        var second: Float = 0f
            private set
        var third: Float = 0f
            private set
        var fourth: Float = 0f
            private set
    }

    fun uploadToProgram(programId: Int) {
        val location = GLES20.glGetUniformLocation(programId, variableName)
        // glGetUniformLocation returns -1 for names that are not active uniforms, and error then
        // throws IllegalStateException.
        if (location == -1) {
            error("cannot find location for variable: $variableName")
        }
        when (this) {
            is FloatUniform -> GLES20.glUniform1f(location, value)
            is Vec2Uniform -> GLES20.glUniform2fv(location, 1, floatArrayOf(first, second), 0)
            is Vec3Uniform -> GLES20.glUniform3fv(location, 1, floatArrayOf(first, second, third), 0)
            is Vec4Uniform -> GLES20.glUniform4fv(location, 1, floatArrayOf(first, second, third, fourth), 0)
            is IntUniform -> GLES20.glUniform1i(location, this.value)
        }
    }
}
