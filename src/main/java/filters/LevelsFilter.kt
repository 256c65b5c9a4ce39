package filters

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter

/** Mid-tone level: 1 leaves the image unchanged, lower darkens, higher brightens. */
class LevelsFilter : GPUImageLevelsFilter() {
    fun setLevel(level: Float) {
        setMin(0f, level, 1f)
    }
}
