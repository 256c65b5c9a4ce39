/*
 * Warms or cools an image by scaling red by balance and blue by 2 minus balance, then blends
 * towards a smoothstep S-curve by strength. Each setter stores its value and sends it to the
 * uniform, and onInitialized sends both again once the locations exist.
 */
package filters

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Balance moves the image between cool (below 1) and warm (above 1); strength mixes in an
 * S-curve contrast. Balance 1 and strength 0 leave the image unchanged.
 */
class ColorBalanceFilter : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var balance = 1f
    private var strength = 0f
    /**
     * These stay -1 until onInit; a value set earlier goes to location -1, which GL ignores, and
     * is sent again from the stored field in onInitialized.
     */
    private var balanceLocation = -1
    private var strengthLocation = -1

    override fun onInit() {
        super.onInit()
        balanceLocation = GLES20.glGetUniformLocation(program, "balance")
        strengthLocation = GLES20.glGetUniformLocation(program, "strength")
    }

    override fun onInitialized() {
        super.onInitialized()
        setBalance(balance)
        setStrength(strength)
    }

    fun setBalance(balance: Float) {
        this.balance = balance
        setFloat(balanceLocation, balance)
    }

    fun setStrength(strength: Float) {
        this.strength = strength
        setFloat(strengthLocation, strength)
    }

    companion object {
        /**
         * With balance 1.5, red is multiplied by 1.5 and blue by 0.5, then clamped to [0, 1]; with
         * strength 1, a channel at 0.25 becomes its smoothstep, 0.156.
         */
        private const val FRAGMENT_SHADER = """
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform lowp float balance;
            uniform lowp float strength;

            void main() {
                lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
                lowp vec3 rgb = vec3(color.r * balance, color.g, color.b * (2.0 - balance));
                rgb = clamp(rgb, 0.0, 1.0);
                rgb = mix(rgb, smoothstep(0.0, 1.0, rgb), strength);
                gl_FragColor = vec4(rgb, color.a);
            }
        """
    }
}
