/*
 * Pairs fragment shader source text with the uniforms to upload for it.
 */
package com.garviria.renrenex.common.model

data class ExperimentShader(
        val fragmentShaderCode: String,
        val params: List<ShaderUniform>
)
