package cutout.params

/**
 * name : 名稱
 * ratio : 回傳 width / height
 * fixRatio : is set true / false
 * eventName : 事件名稱
 * */
data class CropOption(
    val name: String,
    val ratio: Float,
    val fixRatio: Boolean,
    val eventName: String
)
