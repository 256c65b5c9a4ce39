package filters

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/** The GPU filters the photo adjustments (photo.adjustment) drive: GPUImage's, under the names they use. */
typealias Filter = GPUImageFilter

typealias FilterGroup = GPUImageFilterGroup

/** setShadows: 0 leaves the image unchanged. */
typealias ShadowsFilter = GPUImageHighlightShadowFilter

/** setTemperature (5000 is neutral) and setTint (0 is neutral). */
typealias TemperatureFilter = GPUImageWhiteBalanceFilter

/** The photo effect grain (setIntensity). */
typealias GrainFilter = com.garviria.renrenex.photoeffect.effect.GrainFilter
