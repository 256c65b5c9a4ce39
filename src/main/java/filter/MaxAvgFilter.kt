/*
 * Replaces each pixel with either the maximum or the mean of red-channel samples taken along eight
 * directions around it, and writes the result to all four output channels. stepCount, mode and
 * texelStep are fixed at construction. onInit finds the uniform locations, onInitialized uploads
 * stepCount and mode, and onOutputSizeChanged uploads the per-step offset, which depends on the
 * output size.
 */
package filter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

class MaxAvgFilter(
    private val stepCount: Int = 6,
    private val mode: Mode = Mode.Avg,
    private val texelStep: Int = 6
): Filter(VERTEX_SHADER, FRAGMENT_SHADER) {

    companion object {
        private val VERTEX_SHADER = """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}"""
        /**
         * For i from 0 to stepCount-1, the shader samples i steps out in each of the eight
         * neighbour directions; at i = 0 all eight samples land on the centre pixel. The maximum
         * also starts from the centre sample, while the average divides by stepCount*8, the number
         * of samples added. A mode of 0 yields the maximum, 1 yields the average, and values in
         * between blend the two.
         */
        private val FRAGMENT_SHADER = """precision highp float;
                        
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

uniform float stepCount;
uniform float mode;
uniform vec2 texelSize; // vec2(1.0 / imageWidth, 1.0 / imageHeight)

void main() {
    float maxValue = texture2D(inputImageTexture, textureCoordinate).r;
    float totalValue = 0.0;
    
    for (int i = 0; i < int(stepCount); ++i) {
        float value = texture2D(inputImageTexture, textureCoordinate + float(i) * texelSize * vec2(-1.0, -1.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
        
        value = texture2D(inputImageTexture, textureCoordinate + float(i) * texelSize * vec2( 0.0, -1.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
        
        value = texture2D(inputImageTexture, textureCoordinate + float(i) * texelSize * vec2( 1.0, -1.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
        
        value = texture2D(inputImageTexture, textureCoordinate+ float(i) * texelSize * vec2(-1.0,  0.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
        
        value = texture2D(inputImageTexture, textureCoordinate + float(i) * texelSize * vec2( 1.0,  0.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
        
        value = texture2D(inputImageTexture, textureCoordinate + float(i) * texelSize * vec2(-1.0,  1.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
        
        value = texture2D(inputImageTexture, textureCoordinate + float(i) * texelSize * vec2( 0.0,  1.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
        
        value = texture2D(inputImageTexture, textureCoordinate + float(i) * texelSize * vec2( 1.0,  1.0)).r;
        totalValue += value;
        maxValue = max(maxValue, value);
    }
    
    float avgValue = totalValue / (stepCount * 8.0);
    float outputValue = mix(maxValue, avgValue, mode);
    gl_FragColor = vec4(outputValue);
}"""
    }

    private var stepCountLocation = 0

    private var modeLocation = 0

    private var texelSizeLocation = 0

    private fun uploadStepCount(stepCount: Int) {
        setFloat(stepCountLocation, stepCount.toFloat())
    }

    /**
     * One step is texelStep pixels, expressed in texture coordinates. With the defaults texelStep
     * 6 and stepCount 6 on a 600 px wide output, the x step is 0.01 and the farthest sample sits 5
     * steps, or 30 px, away.
     */
    private fun uploadTexelSize(width: Int, height: Int) {
        setFloatVec2(
            texelSizeLocation,
            floatArrayOf(
                texelStep.toFloat() / width.toFloat(),
                texelStep.toFloat() / height.toFloat()
            )
        )
    }

    private fun uploadMode(mode: Mode) {
        setFloat(modeLocation, mode.value)
    }

    /**
     * Locations must be read after super.onInit has linked the program and before any upload uses
     * them.
     */
    override fun onInit() {
        super.onInit()
        stepCountLocation = GLES20.glGetUniformLocation(getProgram(), "stepCount")
        modeLocation = GLES20.glGetUniformLocation(getProgram(), "mode")
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize")
    }

    override fun onInitialized() {
        super.onInitialized()
        uploadStepCount(stepCount)
        uploadMode(mode)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        uploadTexelSize(width, height)
    }

    /**
     * value is what the shader's mode uniform receives; it serves as the mix weight between
     * maximum (0) and average (1).
     */
    enum class Mode(val value: Float) {
        Max(0f),
        Avg(1f)
    }
}
