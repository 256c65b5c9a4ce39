/*
 * Adds tint to green, clamps the result, then blends towards its luma grey by amount. Each setter
 * stores its value and sends it to the uniform, and onInitialized sends both again once the
 * uniform locations are known.
 */
package filters

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Tint shifts the green channel (negative towards magenta); amount mixes towards the grey of the
 * image. Tint 0 and amount 0 leave the image unchanged.
 */
class TintFilter : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var tint = 0f
    private var amount = 0f
    /**
     * These stay -1 before onInit; a value set then is ignored by GL and is sent again from the
     * stored field by onInitialized.
     */
    private var tintLocation = -1
    private var amountLocation = -1

    override fun onInit() {
        super.onInit()
        tintLocation = GLES20.glGetUniformLocation(program, "tint")
        amountLocation = GLES20.glGetUniformLocation(program, "amount")
    }

    override fun onInitialized() {
        super.onInitialized()
        setTint(tint)
        setAmount(amount)
    }

    fun setTint(tint: Float) {
        this.tint = tint
        setFloat(tintLocation, tint)
    }

    fun setAmount(amount: Float) {
        this.amount = amount
        setFloat(amountLocation, amount)
    }

    companion object {
        /**
         * The grey uses the BT.601 luma weights. For example, tint 0.1 lifts green from 0.5 to
         * 0.6, and amount 0.5 then moves each channel halfway towards the grey.
         */
        private const val FRAGMENT_SHADER = """
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform lowp float tint;
            uniform lowp float amount;

            void main() {
                lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
                lowp vec3 rgb = clamp(vec3(color.r, color.g + tint, color.b), 0.0, 1.0);
                lowp float grey = dot(rgb, vec3(0.299, 0.587, 0.114));
                gl_FragColor = vec4(mix(rgb, vec3(grey), amount), color.a);
            }
        """
    }
}
