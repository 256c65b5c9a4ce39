package cutout.params

import com.garviria.common.CBCrop

/**
 * Crop Rule
 * fixedRatio : is set true / false
 * ratio : 回傳 width / height
 * */
class CustomCrop(
    val fixedRatio: Boolean,
    val ratio: Float,
    val crop: CBCrop? = null,
    val eventName: String = "crop_custom",
) : CutoutCommand()
