/*
 * A GPUImage filter that turns each pixel white when the mean red value over a square around it is
 * at or above threshold, and black otherwise. onInit looks up the uniform locations first.
 * onInitialized then uploads threshold and kernelSize, and each output-size change uploads
 * texelSize. The uploads depend on the locations found in onInit.
 */
package filter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class AdaptiveThresholdFilter(
        private val threshold: Float = 0.4f,
        private val kernelSize: Int = 10,
        private val texelStep: Int = 2
) : GPUImageFilter(vertexShader, fragmentShader) {

    private var thresholdLocation: Int = 0
    private var kernelSizeLocation: Int = 0
    private var texelSizeLocation: Int = 0

    private fun updateTexelSize(width: Int, height: Int) {
        // Sample spacing in texture coordinates. Example: texelStep 2 at width 1000 gives 0.002,
        // so neighbouring samples are 2 pixels apart.
        setFloatVec2(
                texelSizeLocation, floatArrayOf(
                texelStep / width.toFloat(),
                texelStep / height.toFloat()
        )
        )
    }

    private fun updateThreshold(threshold: Float) {
        setFloat(thresholdLocation, threshold)
    }

    private fun updateKernelSize(kernelSize: Int) {
        // Sent as a float because the shader declares kernelSize as float.
        setFloat(kernelSizeLocation, kernelSize.toFloat())
    }

    // Looks up the uniform locations of the linked program
    override fun onInit() {
        super.onInit()
        // glGetUniformLocation returns -1 for a uniform that is absent or unused in the linked
        // program.
        thresholdLocation = GLES20.glGetUniformLocation(program, "threshold")
        kernelSizeLocation = GLES20.glGetUniformLocation(program, "kernelSize")
        texelSizeLocation = GLES20.glGetUniformLocation(program, "texelSize")
    }

    // Uploads the uniforms that do not depend on the output size
    override fun onInitialized() {
        super.onInitialized()
        updateThreshold(threshold)
        updateKernelSize(kernelSize)
    }

    // The texel size follows the output size
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        updateTexelSize(width, height)
    }

    companion object {

        private const val vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}"

        /**
         * Example with kernelSize 10: width is 5, so 11 × 11 = 121 samples of the red channel are
         * averaged. A kernelSize of 11 gives the same width. step yields 1.0 when the average is
         * greater than or equal to threshold, and 0.0 otherwise.
         */
        private const val fragmentShader = """precision highp float;
            
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

uniform float threshold;
uniform float kernelSize;
uniform vec2 texelSize; // vec2(texelStep / imageWidth, texelStep / imageHeight)

void main() {
    float avg_color = 0.0;
    int width = int(floor(kernelSize / 2.0));
    for (int i = -width; i <= width; i++) {
        for (int j = -width; j <= width; j++) {
            vec2 offset = vec2(i, j) * texelSize;
            float color = texture2D(inputImageTexture, textureCoordinate + offset).r;
            avg_color += color;
        }
    }
    
    avg_color /= float((2 * width + 1) * (2 * width + 1));
    avg_color = step(threshold, avg_color);

    gl_FragColor = vec4(vec3(avg_color), 1.0);
}"""
    }

}
