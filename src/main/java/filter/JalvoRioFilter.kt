/*
 * Composites a person cut-out onto a torn paper shape in one fragment pass built on GPUImage's
 * two-input filter. The caller hands in bitmaps through setMasks: the segmentation mask goes to
 * the inherited second input, and the other three wait in extraMasks until a task queued for the
 * draw thread uploads them as textures. onInit looks up every uniform location, onInitialized then
 * pushes the constructor settings once, and onDrawArraysPre binds the uploaded masks before each
 * draw. The settings stay fixed for the instance and only the masks change; onDestroy deletes the
 * extra textures that were uploaded.
 */
package filter

import android.graphics.Bitmap
import android.opengl.GLES20
import com.garviria.util.debug.logDebug
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils

/**
 * The paper-tear pass: the photo shows through the person mask, a paper of [maskTint] fills the
 * paper mask around it, and a border band of [paperBorderWidth] is shaded inside the paper edge.
 * Both edges are roughened by noise ([edgeNoise] for the person edge, [borderNoise] for the paper
 * edge). Outside the paper the result is transparent.
 *
 * The masks are read from their red channel and set through [setMasks]: the segmentation mask
 * (used as the person mask when [customMask] is set), the irregular-edge person mask, the paper
 * mask, and an optional next mask that widens the paper when [nextMask] is 1.
 */
class JalvoRioFilter(
    private val debugRun: Boolean = false,
    private val customMask: Boolean = false,
    private val paperBorderWidth: Float = 0.2f,
    private val paperWeight: Float = 1f,
    private val paperBorderColor: Int = 1,
    private val edgeNoise: Float = 0.6f,
    private val borderNoise: Float = 1.1f,
    private val maskTint: Int = 0xFFF2F2F2.toInt(),
    private val nextMask: Int = 0,
    private val personAction: Int = 1,
) : GPUImageTwoInputFilter(FRAGMENT_SHADER) {

    /**
     * Slot 0 holds the irregular-edge person mask, slot 1 the paper mask and slot 2 the optional
     * next mask; extraTextures and extraTextureLocations use the same indices, and NO_TEXTURE
     * marks a slot with nothing uploaded yet.
     */
    private val extraMasks = arrayOfNulls<Bitmap>(3)
    private val extraTextures = IntArray(3) { OpenGlUtils.NO_TEXTURE }
    private val extraTextureLocations = IntArray(3)

    /**
     * Filled by onInit; until then each is 0, so onInitialized, which sends values to them, must
     * run after it.
     */
    private var paperBorderWidthLocation = 0
    private var paperWeightLocation = 0
    private var paperBorderColorLocation = 0
    private var edgeNoiseLocation = 0
    private var borderNoiseLocation = 0
    private var maskTintLocation = 0
    private var customMaskLocation = 0
    private var nextMaskLocation = 0
    private var hasNextMaskLocation = 0
    private var personActionLocation = 0

    /**
     * The four masks in order: segmentation, irregular-edge person mask, paper mask, next mask.
     */
    fun setMasks(mask: Bitmap, personMask: Bitmap, paperMask: Bitmap, next: Bitmap?) {
        // The inherited second input is sampled by the shader as inputImageTexture2, which it
        // reads as the segmentation mask.
        setBitmap(mask)
        extraMasks[0] = personMask
        extraMasks[1] = paperMask
        extraMasks[2] = next
        // Uploading needs the GL context, so it is queued to run on the draw thread before the
        // next frame rather than done here.
        runOnDraw { loadExtraTextures() }
    }

    private fun loadExtraTextures() {
        extraMasks.forEachIndexed { index, bitmap ->
            if (bitmap != null && !bitmap.isRecycled && extraTextures[index] == OpenGlUtils.NO_TEXTURE) {
                extraTextures[index] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false)
            }
        }
        // The shader reads inputImageTexture5 only when this is 1, so with a null next mask it is
        // 0 and nextMask has no effect.
        setInteger(hasNextMaskLocation, if (extraTextures[2] != OpenGlUtils.NO_TEXTURE) 1 else 0)
    }

    override fun onInit() {
        super.onInit()
        // The names must match the uniform names in FRAGMENT_SHADER; a name that is not found
        // gives -1, and GL ignores values set at location -1.
        val program = getProgram()
        extraTextureLocations[0] = GLES20.glGetUniformLocation(program, "inputImageTexture3")
        extraTextureLocations[1] = GLES20.glGetUniformLocation(program, "inputImageTexture4")
        extraTextureLocations[2] = GLES20.glGetUniformLocation(program, "inputImageTexture5")
        paperBorderWidthLocation = GLES20.glGetUniformLocation(program, "paperBorderWidth")
        paperWeightLocation = GLES20.glGetUniformLocation(program, "paperWeight")
        paperBorderColorLocation = GLES20.glGetUniformLocation(program, "paperBorderColor")
        edgeNoiseLocation = GLES20.glGetUniformLocation(program, "edgeNoise")
        borderNoiseLocation = GLES20.glGetUniformLocation(program, "borderNoise")
        maskTintLocation = GLES20.glGetUniformLocation(program, "maskTint")
        customMaskLocation = GLES20.glGetUniformLocation(program, "customMask")
        nextMaskLocation = GLES20.glGetUniformLocation(program, "nextMask")
        hasNextMaskLocation = GLES20.glGetUniformLocation(program, "hasNextMask")
        personActionLocation = GLES20.glGetUniformLocation(program, "personAction")
    }

    override fun onInitialized() {
        super.onInitialized()
        // These are sent only here, from the constructor arguments; nothing sends them again
        // later.
        setFloat(paperBorderWidthLocation, paperBorderWidth)
        setFloat(paperWeightLocation, paperWeight)
        setInteger(paperBorderColorLocation, paperBorderColor)
        setFloat(edgeNoiseLocation, edgeNoise)
        setFloat(borderNoiseLocation, borderNoise)
        // maskTint is packed ARGB: red comes from bits 16 to 23, green from bits 8 to 15, blue
        // from bits 0 to 7 and alpha from the top byte. ushr keeps alpha positive, whereas shr
        // would sign-extend 0xFF to -1. The default 0xFFF2F2F2 gives 242/255 ≈ 0.949 for each
        // colour and 1.0 for alpha.
        setFloatVec4(
            maskTintLocation,
            floatArrayOf(
                (maskTint shr 16 and 0xFF) / 255f,
                (maskTint shr 8 and 0xFF) / 255f,
                (maskTint and 0xFF) / 255f,
                (maskTint ushr 24) / 255f
            )
        )
        // The shader declares these flags as ints and tests them with == 1, so the Boolean is
        // passed as 1 or 0.
        setInteger(customMaskLocation, if (customMask) 1 else 0)
        setInteger(nextMaskLocation, nextMask)
        setInteger(personActionLocation, personAction)
        // Only when debugRun is set, the float settings are logged once the uniforms have been
        // sent.
        if (debugRun) {
            logDebug(
                "JalvoRioFilter",
                msg = "border=$paperBorderWidth weight=$paperWeight edgeNoise=$edgeNoise borderNoise=$borderNoise"
            )
        }
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        // Texture unit 3 holds the segmentation mask (bound by the two-input filter); the other
        // masks follow on units 4 to 6.
        extraTextures.forEachIndexed { index, texture ->
            if (texture != OpenGlUtils.NO_TEXTURE) {
                // The unit is 4 plus the slot index, so slot 0 goes to unit 4 (inputImageTexture3)
                // and slot 2 to unit 6 (inputImageTexture5). The sampler uniform takes that unit
                // number, not the texture name, and slots with no texture are skipped.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4 + index)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
                GLES20.glUniform1i(extraTextureLocations[index], 4 + index)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // glDeleteTextures takes an array of names, so only the uploaded ones are collected, and
        // the call is skipped when there are none. Resetting every slot to NO_TEXTURE lets a later
        // setMasks upload them again.
        val loaded = extraTextures.filter { it != OpenGlUtils.NO_TEXTURE }.toIntArray()
        if (loaded.isNotEmpty()) GLES20.glDeleteTextures(loaded.size, loaded, 0)
        extraTextures.fill(OpenGlUtils.NO_TEXTURE)
    }

    companion object {
        /**
         * Every mask is read from its red channel. grain gives a value in [-0.5, 0.5) that stays
         * constant over each cell of a 1024 by 1024 grid and is scaled by edgeNoise or borderNoise
         * times 0.1; with edgeNoise 0.6, the person value moves by at most 0.03 before the 0.45 to
         * 0.55 smoothstep. The border weight is 1 at a paper value of 0.5 and 0 at 0.5 plus
         * paperBorderWidth. With paperBorderColor 1 and paperWeight 1, the border is 75% of the
         * tint. The output is premultiplied.
         */
        private const val FRAGMENT_SHADER = """precision highp float;

varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
uniform sampler2D inputImageTexture4;
uniform sampler2D inputImageTexture5;

uniform float paperBorderWidth;
uniform float paperWeight;
uniform int paperBorderColor;
uniform float edgeNoise;
uniform float borderNoise;
uniform vec4 maskTint;
uniform int customMask;
uniform int nextMask;
uniform int hasNextMask;
uniform int personAction;

float grain(vec2 uv) {
    return fract(sin(dot(uv, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;
}

void main() {
    vec4 photo = texture2D(inputImageTexture, textureCoordinate);
    float segment = texture2D(inputImageTexture2, textureCoordinate2).r;
    float person = texture2D(inputImageTexture3, textureCoordinate2).r;
    float paper = texture2D(inputImageTexture4, textureCoordinate2).r;
    if (customMask == 1) {
        person = segment;
    }
    if (hasNextMask == 1 && nextMask == 1) {
        paper = max(paper, texture2D(inputImageTexture5, textureCoordinate2).r);
    }

    float noise = grain(floor(textureCoordinate2 * 1024.0));
    float personAlpha = smoothstep(0.45, 0.55, person + noise * edgeNoise * 0.1);
    float paperEdge = paper + noise * borderNoise * 0.1;
    float paperAlpha = smoothstep(0.45, 0.55, paperEdge);

    // The band just inside the paper edge is the torn border, shaded by the paper weight.
    float border = 1.0 - smoothstep(0.5, 0.5 + paperBorderWidth, paperEdge);
    vec3 borderShade = paperBorderColor == 1 ? maskTint.rgb * (1.0 - 0.25 * paperWeight) : maskTint.rgb;
    vec3 paperColor = mix(maskTint.rgb, borderShade, border);
    vec3 personColor = personAction == 1 ? photo.rgb : paperColor;

    vec3 color = mix(paperColor, personColor, personAlpha);
    float alpha = max(paperAlpha, personAlpha) * photo.a;
    gl_FragColor = vec4(color * alpha, alpha);
}"""
    }
}
