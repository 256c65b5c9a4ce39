package com.garviria.renrenex.photoeffect.effect

import android.content.Context
import com.garviria.renrenex.photoeffect.EffectResIds
import crop.CropOption
import crop.OptionsSource
import crop.crop
import crop.ratio
import io.reactivex.Single

/**
 * Local crop option source.
 *
 * The image size given by the caller is used as the ratio of the
 * "Custom" and "Original" options.
 */
internal class CropOptionLoader(
    context: Context,
    private val imageWidth: Int,
    private val imageHeight: Int
) : OptionsSource {
    private val resources = context.resources

    override fun load(): Single<List<CropOption>> {
        // The list is built eagerly when load() is called, so the string lookups run then, not on
        // subscription.
        return Single.just(
            listOf(
                crop {
                    optionId = "Custom"
                    name = resources.getString(EffectResIds.cropCustom)
                    ratio {
                        // Raw pixel sizes are passed unreduced, e.g. a 3000x2000 image gives a
                        // 3000:2000 (3:2) ratio.
                        width = imageWidth
                        height = imageHeight
                    }
                    // Custom, Original and Square never offer the inverted orientation. Original
                    // follows the image's own orientation, and a square's inverse is itself.
                    invertible = false
                    // Custom starts from the image ratio but may be changed. Original, below,
                    // keeps it fixed.
                    fixedRatio = false
                },
                crop {
                    optionId = "Original"
                    name = resources.getString(EffectResIds.cropOriginal)
                    ratio {
                        width = imageWidth
                        height = imageHeight
                    }
                    invertible = false
                    fixedRatio = true
                },
                crop {
                    optionId = "Square"
                    name = resources.getString(EffectResIds.cropSquare)
                    ratio {
                        width = 1
                        height = 1
                    }
                    // Square leaves fixedRatio at the builder default, as do the numeric ratios
                    // below.
                    invertible = false
                },
                crop {
                    // Numeric options use the literal ratio as a non-localized name and keep
                    // invertible and fixedRatio at builder defaults.
                    optionId = "2:3"
                    name = "2:3"
                    ratio {
                        width = 2
                        height = 3
                    }
                },
                crop {
                    optionId = "3:4"
                    name = "3:4"
                    ratio {
                        width = 3
                        height = 4
                    }
                },
                crop {
                    optionId = "4:5"
                    name = "4:5"
                    ratio {
                        width = 4
                        height = 5
                    }
                },
                crop {
                    optionId = "9:16"
                    name = "9:16"
                    ratio {
                        width = 9
                        height = 16
                    }
                }
            )
        )
    }
}
