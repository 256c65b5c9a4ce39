/*
 * Turns the alpha channel of the input into a noisy, hard-edged grayscale mask. The fragment
 * shader averages alpha over a 3x3 neighbourhood, shapes it with fractal simplex noise through a
 * soft-light blend, and thresholds the result. Depending on mode, it can instead gate the blurred
 * mask by the noise alone and blend in a second pass taken at another noise scale. All settings
 * are constructor values: onInit looks up every uniform location, onInitialized uploads all but
 * texelSize, and onOutputSizeChanged uploads texelSize because it depends on the output size.
 */
package filter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

/**
 * Thresholding on softLight (Gaussian blur(texture)), softLight(gaussianBlur(texture), gaussianBlur(noise)) with threshold,
 * and mix with a second pass of a different noise size by the merge ratio.
 */
class SimplexNoiseFilter(
    private val threshold: Float = 0.4f,
    private val noiseSize1: Float = 1f,
    private val noiseSize2: Float = 100f,
    private val noiseZ: Float = 36.17f,
    private val noiseRange: Float = 0.6f,
    private val ratio: Float = 0.3f,
    private val mode: Int = 0,
    private val texelStep: Int = 3
): Filter(VERTEX_SHADER, FRAGMENT_SHADER) {

    companion object {
        private const val VERTEX_SHADER = """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}"""
        /**
         * The blur is an equal-weight mean of the centre and eight neighbours spaced texelSize
         * apart. Noise is sampled at (uv * noiseSize, noiseZ), so noiseZ selects a fixed slice of
         * the 3D field; the four octave weights sum to 1. The noise is remapped to (1 -
         * noiseRange) + noiseRange * n, so with noiseRange 0.6, n = 0.5 gives 0.7. With both
         * alphas at 1, softLight reduces to base * (base + 2 * overlay * (1 - base)): a mask of
         * 0.5 against 0.7 gives 0.6, which step turns into 1 since it reaches the 0.4 threshold.
         */
        private const val FRAGMENT_SHADER = """precision highp float;
                        
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

uniform float threshold;
uniform float noiseSize1;
uniform float noiseSize2;
uniform float noiseZ;
uniform float noiseRange;
uniform float ratio;
uniform float mode;
uniform vec2 texelSize; // vec2(1.0 / imageWidth, 1.0 / imageHeight)

vec3 random3(vec3 c) {
    float j = 4096.0 * sin(dot(c, vec3(17.0, 59.4, 15.0)));
    vec3 r;
    r.z = fract(512.0 * j);
    j *= .125;
    r.x = fract(512.0 * j);
    j *= .125;
    r.y = fract(512.0 * j);
    return r - 0.5;
}

// Gaussian blur -> softLight with noise -> thresholding
/* skew constants for 3d simplex functions */
/* 3d simplex noise */
float simplex3d(vec3 p) {
    float F3 =  0.3333333;
    float G3 =  0.1666667;
    /* 1. find current tetrahedron T and it's four vertices */
    /* s, s+i1, s+i2, s+1.0 - absolute skewed (integer) coordinates of T vertices */
    /* x, x1, x2, x3 - unskewed coordinates of p relative to each of T vertices*/

    /* calculate s and x */
    vec3 s = floor(p + dot(p, vec3(F3)));
    vec3 x = p - s + dot(s, vec3(G3));

    /* calculate i1 and i2 */
    vec3 e = step(vec3(0.0), x - x.yzx);
    vec3 i1 = e*(1.0 - e.zxy);
    vec3 i2 = 1.0 - e.zxy*(1.0 - e);

    /* x1, x2, x3 */
    vec3 x1 = x - i1 + G3;
    vec3 x2 = x - i2 + 2.0*G3;
    vec3 x3 = x - 1.0 + 3.0*G3;

    /* 2. find four surflets and store them in d */
    vec4 w, d;

    /* calculate surflet weights */
    w.x = dot(x, x);
    w.y = dot(x1, x1);
    w.z = dot(x2, x2);
    w.w = dot(x3, x3);

    /* w fades from 0.6 at the center of the surflet to 0.0 at the margin */
    w = max(0.6 - w, 0.0);

    /* calculate surflet components */
    d.x = dot(random3(s), x);
    d.y = dot(random3(s + i1), x1);
    d.z = dot(random3(s + i2), x2);
    d.w = dot(random3(s + 1.0), x3);

    /* multiply d by w^4 */
    w *= w;
    w *= w;
    d *= w;

    /* 3. return the sum of the four surflets */
    return dot(d, vec4(52.0));
}

/* directional artifacts can be reduced by rotating each octave */
float simplex3d_fractal(vec3 m) {
    mat3 rot1 = mat3(-0.37, 0.36, 0.85, -0.14, -0.93, 0.34, 0.92, 0.01, 0.4);
    mat3 rot2 = mat3(-0.55, -0.39, 0.74, 0.33, -0.91, -0.24, 0.77, 0.12, 0.63);
    mat3 rot3 = mat3(-0.71, 0.52, -0.47, -0.08, -0.72, -0.68, -0.7, -0.45, 0.56);
    
    return   0.5333333 * simplex3d(m * rot1)
            +0.2666667 * simplex3d(2.0 * m * rot2)
            +0.1333333 * simplex3d(4.0 * m * rot3)
            +0.0666667 * simplex3d(8.0 * m);
}

vec4 softLight(vec4 base, vec4 overlay) {
    float alphaDivisor = base.a + step(base.a, 0.0); // Protect against a divide-by-zero blacking out things in the output

    return base * (overlay.a * (base / alphaDivisor) + (2.0 * overlay * (1.0 - (base / alphaDivisor)))) + overlay * (1.0 - base.a) + base * (1.0 - overlay.a);
}

void main() {
    // Blur the mask
    float maskColor = texture2D(inputImageTexture, textureCoordinate).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(-1.0, -1.0)).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 0.0, -1.0)).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 1.0, -1.0)).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(-1.0,  0.0)).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 1.0,  0.0)).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(-1.0,  1.0)).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 0.0,  1.0)).a;
    maskColor += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2( 1.0,  1.0)).a;
    
    maskColor /= 9.0;
    
    // Factor
    vec3 p3 = vec3(textureCoordinate * noiseSize1, noiseZ);
    
    // Noise
    float value = simplex3d_fractal(p3*7.0+9.0);
    value = (1.0 - noiseRange) + noiseRange*value;
    
    float outputValue = maskColor;
    outputValue = softLight(vec4(vec3(outputValue), 1.0), vec4(vec3(value), 1.0)).r;
    outputValue = mix(0.0, 1.0, step(threshold, outputValue));
    outputValue = mix(outputValue, mix(0.0, maskColor, step(threshold, value)), mod(mode, 2.0));
    
    // Factor
    p3 = vec3(textureCoordinate * noiseSize2, noiseZ);
    
    // Noise
    float value2 = simplex3d_fractal(p3*7.0+9.0);
    value2 = (1.0 - noiseRange) + noiseRange*value2;
    
    float outputValue2 = maskColor;
    outputValue2 = softLight(vec4(vec3(outputValue2), 1.0), vec4(vec3(value2), 1.0)).r;

    outputValue2 = mix(0.0, 1.0, step(threshold, outputValue2));
    outputValue2 = mix(outputValue2, mix(0.0, maskColor, step(threshold, value2)), mod(mode, 2.0));
    
    // Merge ratio
    float mergeRatio = clamp((abs(sin(textureCoordinate.x * 17.314)) + abs(cos(textureCoordinate.y * 14.925))) * ratio, 0.0, 1.0);
    outputValue = mix(outputValue, mix(outputValue, outputValue2, mergeRatio), step(2.0, mode));
    vec4 outputColor = vec4(outputValue, outputValue, outputValue, outputValue);

    gl_FragColor = outputColor;
}"""
    }

    /**
     * Each location stays 0 until onInit fills it from the linked program.
     */
    private var thresholdLocation = 0

    private var noiseSize1Location = 0

    private var noiseSize2Location = 0

    private var noiseZLocation = 0

    private var noiseRangeLocation = 0

    private var ratioLocation = 0

    private var modeLocation = 0

    private var texelSizeLocation = 0

    private fun uploadNoiseRange(noiseRange: Float) {
        setFloat(noiseRangeLocation, noiseRange)
    }

    private fun uploadNoiseSize1(noiseSize1: Float) {
        setFloat(noiseSize1Location, noiseSize1)
    }

    private fun uploadNoiseSize2(noiseSize2: Float) {
        setFloat(noiseSize2Location, noiseSize2)
    }

    private fun uploadNoiseZ(noiseZ: Float) {
        setFloat(noiseZLocation, noiseZ)
    }

    /**
     * ratio scales the position-dependent merge weight |sin(17.314x)| + |cos(14.925y)|, which lies
     * in 0..2, and the product is clamped to 0..1. With the default 0.3, the second pass
     * contributes at most 60%, and only when mode is 2 or more.
     */
    private fun uploadRatio(ratio: Float) {
        setFloat(ratioLocation, ratio)
    }

    /**
     * The blur's neighbour spacing is texelStep pixels; with the default 3 on a 300 px wide
     * output, the x offset is 0.01 in texture coordinates.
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

    private fun uploadThreshold(threshold: Float) {
        setFloat(thresholdLocation, threshold)
    }

    /**
     * The shader reads mode as a float and splits it into two flags. If mod(mode, 2) is set, the
     * thresholded value is replaced by the blurred mask wherever the noise itself reaches
     * threshold, and by 0 elsewhere. If mode is at least 2, the second noise pass is blended in.
     * So 0 is the plain thresholded pass, 1 is the noise-gated mask, and 2 and 3 are those same
     * results with the second pass mixed in.
     */
    private fun uploadMode(mode: Int) {
        setFloat(modeLocation, mode.toFloat())
    }

    /**
     * super.onInit creates the program, so the lookups must follow it; a name not declared in
     * FRAGMENT_SHADER yields -1.
     */
    override fun onInit() {
        super.onInit()
        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold")
        noiseSize1Location = GLES20.glGetUniformLocation(getProgram(), "noiseSize1")
        noiseSize2Location = GLES20.glGetUniformLocation(getProgram(), "noiseSize2")
        noiseZLocation = GLES20.glGetUniformLocation(getProgram(), "noiseZ")
        noiseRangeLocation = GLES20.glGetUniformLocation(getProgram(), "noiseRange")
        ratioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio")
        modeLocation = GLES20.glGetUniformLocation(getProgram(), "mode")
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize")
    }

    /**
     * Uploads happen once, after the locations exist; texelSize is left to onOutputSizeChanged
     * because it needs the size.
     */
    override fun onInitialized() {
        super.onInitialized()
        uploadThreshold(threshold)
        uploadNoiseSize1(noiseSize1)
        uploadNoiseSize2(noiseSize2)
        uploadNoiseZ(noiseZ)
        uploadNoiseRange(noiseRange)
        uploadRatio(ratio)
        uploadMode(mode)
    }

    /**
     * Runs on every resize so the blur spacing stays texelStep pixels.
     */
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        uploadTexelSize(width, height)
    }
}
