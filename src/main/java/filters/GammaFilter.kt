package filters

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter

/** Gamma offset: 0 leaves the image unchanged, the filter renders gamma 1 + offset. */
class GammaFilter : GPUImageGammaFilter(1f) {
    override fun setGamma(gamma: Float) {
        super.setGamma(1f + gamma)
    }
}
