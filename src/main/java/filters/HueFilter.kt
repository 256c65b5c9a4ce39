package filters

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter

/** Hue rotation in radians: 0 leaves the image unchanged. */
class HueFilter : GPUImageHueFilter(0f) {
    override fun setHue(hue: Float) {
        super.setHue(Math.toDegrees(hue.toDouble()).toFloat())
    }
}
