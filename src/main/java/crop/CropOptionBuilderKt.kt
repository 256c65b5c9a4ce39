/*
 * Offers DSL helpers for crop options. cropOption runs a block on a fresh builder and returns the
 * built option. applySize builds a CBSize, stores it as the builder's ratio and returns it.
 */
package crop

import com.garviria.common.CBSize

inline fun cropOption(block: CropOptionBuilder.() -> Unit): CropOption {
    val builder = CropOptionBuilder()
    builder.block()
    return builder.build()
}

inline fun CropOptionBuilder.applySize(init: SizeBuilder.() -> Unit): CBSize {
    val sizeBuilder = SizeBuilder()
    sizeBuilder.init()
    val size = sizeBuilder.build()
    this.ratio = size
    return size
}
