/*
 * Builds the fixed list of crop choices for an image and wraps it in an already-completed Single.
 */
package com.garviria.renrenex.cutout.data

import android.content.Context
import com.garviria.common.CBSize
import com.garviria.renrenex.cutout.CutoutStrings
import cutout.params.CropOption
import io.reactivex.Single

class CropOptionsRepository constructor(private val context: Context) : CropOptionsProvider {

    override fun getCropOptions(imageSize: CBSize): Single<List<CropOption>> {
        // The size 11 must match the number of slots filled below; requireNoNulls throws if a slot
        // is left empty, so adding an option also means raising this size.
        val values = arrayOfNulls<CropOption>(11).apply {
            var index = 0
            // Custom and original both take imageSize.aspectRatio, and custom is the only option
            // that passes false as the third argument.
            this[index++] = CropOption(
                context.getString(CutoutStrings.cropCustom),
                imageSize.aspectRatio,
                false,
                "crop_custom"
            )
            this[index++] = CropOption(
                context.getString(CutoutStrings.cropOriginal),
                imageSize.aspectRatio,
                true,
                "crop_original"
            )
            this[index++] = CropOption(
                context.getString(CutoutStrings.cropSquare),
                1f,
                true,
                "crop_square"
            )
            // Each ratio is the label's first number over its second, so 16:9 gives about 1.78 and
            // 9:16 about 0.56.
            this[index++] = CropOption("2:3", 2f / 3f, true, "crop_2x3")
            this[index++] = CropOption("3:2", 3f / 2f, true, "crop_3x2")
            this[index++] = CropOption("3:4", 3f / 4f, true, "crop_3x4")
            this[index++] = CropOption("4:3", 4f / 3f, true, "crop_4x3")
            this[index++] = CropOption("4:5", 4f / 5f, true, "crop_4x5")
            this[index++] = CropOption("5:4", 5f / 4f, true, "crop_5x4")
            this[index++] = CropOption("9:16", 9f / 16f, true, "crop_9x16")
            // The last slot uses index without incrementing it, which fills position 10, the final
            // entry of the 11.
            this[index] = CropOption("16:9", 16f / 9f, true, "crop_16x9")
        }
        return Single.just(values.requireNoNulls().toList())
    }

    companion object
}
