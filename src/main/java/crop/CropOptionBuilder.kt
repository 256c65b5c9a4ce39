/*
 * Collects crop option fields as mutable properties and builds an immutable CropOption from them.
 * By default the ratio is zero, the strings are empty and both flags are true.
 */
package crop

import com.garviria.common.CBSize

class CropOptionBuilder(
    var optionId: String = "",
    var ratio: CBSize = CBSize(0, 0),
    var name: String = "",
    var fixedRatio: Boolean = true,
    var inevitable: Boolean = true
) {
    /**
     * The inevitable property becomes CropOption.invertible.
     */
    fun build() = CropOption(
        optionId = optionId,
        ratio = ratio,
        name = name,
        fixedRatio = fixedRatio,
        invertible = inevitable
    )
}
