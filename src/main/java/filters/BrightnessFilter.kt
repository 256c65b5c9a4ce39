package filters

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter

/** Multiplies every channel by the brightness: 1 leaves the image unchanged. */
class BrightnessFilter : GPUImageRGBFilter() {
    fun setBrightness(brightness: Float) {
        setRed(brightness)
        setGreen(brightness)
        setBlue(brightness)
    }
}
