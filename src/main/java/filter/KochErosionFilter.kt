/*
 * Darkens an image along four fractal Koch-style curves, one near each edge, and leaves everything
 * else at its original colour. The fragment shader builds a mask that is 1 away from the curves
 * and falls toward 0 on them. It then multiplies the input RGB by that mask and keeps alpha. On
 * the Kotlin side, onInit looks up the uniform locations, onInitialized uploads the two erosion
 * ratios once, and onOutputSizeChanged uploads the output size in pixels, which turns the ratios
 * into line widths.
 */
package filter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

/**
 * Create an irregular image mask
 *
 * Reference: https://www.shadertoy.com/view/XdcGzH
 */
class KochErosionFilter(
    private val erosionWidthRatio: Float = 0.115f, // ratio: 0~1.0
    private val erosionHeightRatio: Float = 0.115f) // ratio: 0~1.0
    : Filter(VERTEX_SHADER, FRAGMENT_SHADER) {

    companion object {
        /**
         * Pass-through vertex stage: each vertex position is forwarded unchanged and the xy
         * texture coordinate is handed to the fragment stage.
         */
        private const val VERTEX_SHADER = """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}"""
        /**
         * The fragment stage shifts the coordinate so the centre is 0. For each edge it bends the
         * coordinate frame, runs the iterated Koch distance estimate and converts that distance to
         * pixels with dFdx, which is why the derivatives extension is enabled. Line width in
         * pixels is resolution times ratio: 1000 px wide at 0.115 gives 115 px for the top and
         * bottom curves, while the left and right curves use the height. The four coverage results
         * are multiplied, so a pixel on any curve is darkened.
         */
        private const val FRAGMENT_SHADER = """#extension GL_OES_standard_derivatives : enable

precision highp float;

//Public domain
#define PI 3.14159
#define A2B PI/360.
#define MaxIter 14
                        
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;

// Uniform
uniform float erosionWidth;  // ratio: 0.0~1.0
uniform float erosionHeight; // ratio: 0.0~1.0
uniform vec2 imageResolution; // image resolution in pixel

/*
    Reference: https://www.shadertoy.com/view/XdcGzH
*/

float d2hline(vec2 p){
   float t=max(-1.,min(1.,p.x));
   p.x-=t;
   return length(p);
}

float DE(vec2 p, float lambda, vec2 csa, float lscl) {
    float d = 1., r = dot(p,p);
    for(int i = 0; i < MaxIter; i++) {
        p.x = abs(p.x);
        p.x -= 1. - lambda;
        float t = 2. * min(0.,dot(p,csa));
        p -= csa * t;
        p.x -= lambda;
        p *= lscl; d *= lscl;
        p.x += 1.;
        r = dot(p,p);
    }
    return d2hline(p)/d;
}

float coverageFunction(float t){
    return 1.-smoothstep(-1.,1.,t);
}

float coverageLine(float d, float lineWidth, float pixsize){
    float DRadius = 1.0;
    
    d=d*1./pixsize;
    float v1=(d-0.5*lineWidth)/DRadius;
    float v2=(d+0.5*lineWidth)/DRadius;
    
    return coverageFunction(v1)-coverageFunction(v2);
}

vec3 color(vec2 pos, float width, float lambda, vec2 csa, float lscl) {
    float gamma=2.2;
    vec3 BackgroundColor = vec3(1.);
    vec3 CurveColor = vec3(0.);
    
    float pixsize = dFdx(pos.x);
    float v = coverageLine((DE(pos, lambda, csa, lscl)), width, pixsize);
    return pow(mix(pow(BackgroundColor, vec3(gamma)), pow(CurveColor, vec3(gamma)), v), vec3(1./gamma));
}

vec3 getIrregularMask(vec2 uv, vec2 textureSize, vec2 erosionSize) {
    // Generate Koch Curve on the bottom edge of the texture
    vec2 uvDown = uv;
    uvDown.y = uvDown.y - (abs(uvDown.x) - 1.0) * 0.15 + 0.42;
    
    // Generate Koch Curve on the top edge of the texture
    vec2 uvUp = uv;
    uvUp.y = uvUp.y - (abs(uvUp.x) - 1.0) * 0.05 - 0.47;
    
    // Generate Koch Curve on the left edge of the texture
    vec2 uvLeft = vec2(uv.x + uv.y * 1.0, uv.x);
    uvLeft.y = uvLeft.y + (uvLeft.x) * 0.1 + (abs(uv.y) - 1.0) * 0.07 + 0.61;
    
    // Generate Koch Curve on the right edge of the texture
    vec2 uvRight = vec2(uv.x - uv.y * 1.0, uv.x);
    uvRight.y = uvRight.y - (uvRight.x) * 0.1 + (abs(uv.y) - 1.0) * 0.07 - 0.35;
    
    float angle = 90.*0.5*(1.+sin(3.78+0.1*PI));
    float ang = A2B*angle;
    float ca = cos(ang), sa = sin(ang);
    vec2 csa = vec2(ca,-sa);
    float lambda = 0.5/(ca*ca);
    float lscl = 2./lambda;
    
    float width = textureSize.x * erosionSize.x;
    vec3 finalColor = color(uvDown, width, lambda, csa, lscl);
    finalColor *= color(uvUp, width, lambda, csa, lscl);
    
    width = textureSize.y * erosionSize.y;
    
    finalColor *= color(uvLeft, width, lambda, csa, lscl);
    finalColor *= color(uvRight, width, lambda, csa, lscl);

    return vec3(finalColor);
}

void main() {
    vec2 noiseUV = textureCoordinate - 0.5; // x, y = [-0.5, 0.5]: the center of the texture (coordinate for Koch Curve)
    vec4 textureColor = texture2D(inputTexture, textureCoordinate);
    
    // Get the size of the texture
    vec2 textureSize = vec2(imageResolution.x, imageResolution.y);
    
    // Get the irregular mask
    float irregularMask = getIrregularMask(noiseUV, textureSize, vec2(erosionWidth, erosionHeight)).r;
    
    // Multiply the original mask with the irregular mask and keep the original alpha value
    gl_FragColor = vec4(textureColor.rgb * irregularMask, textureColor.a);
}"""
    }

    /**
     * Uniform locations start at 0 and hold real values only after onInit has read them from the
     * linked program.
     */
    private var erosionWidthLocation = 0

    private var erosionHeightLocation = 0

    private var imageResolutionLocation = 0

    private fun uploadErosionWidth(erosionWidth: Float) {
        setFloat(erosionWidthLocation, erosionWidth)
    }

    /**
     * Sent as floats; the shader multiplies this size by the erosion ratios, so curve widths scale
     * with the rendered size.
     */
    private fun uploadImageResolution(width: Int, height: Int) {
        setFloatVec2(imageResolutionLocation, floatArrayOf(width.toFloat(), height.toFloat()))
    }

    private fun uploadErosionHeight(erosionHeight: Float) {
        setFloat(erosionHeightLocation, erosionHeight)
    }

    /**
     * super.onInit builds the program first, so getProgram() is usable here; each name must match
     * a uniform declared in FRAGMENT_SHADER, otherwise the lookup returns -1.
     */
    override fun onInit() {
        super.onInit()
        erosionWidthLocation = GLES20.glGetUniformLocation(getProgram(), "erosionWidth")
        erosionHeightLocation = GLES20.glGetUniformLocation(getProgram(), "erosionHeight")
        imageResolutionLocation = GLES20.glGetUniformLocation(getProgram(), "imageResolution")
    }

    /**
     * Runs after onInit, so the locations already exist; the ratios are constructor values and are
     * uploaded only here.
     */
    override fun onInitialized() {
        super.onInitialized()
        uploadErosionWidth(erosionWidthRatio)
        uploadErosionHeight(erosionHeightRatio)
    }

    /**
     * Runs on every output resize; re-uploading here keeps the pixel widths correct for the new
     * size.
     */
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        uploadImageResolution(width, height)
    }
}
