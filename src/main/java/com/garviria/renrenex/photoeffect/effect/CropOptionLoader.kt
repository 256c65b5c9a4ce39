/*
 * Supplies a fixed list of seven crop options as an already-completed Single, so subscribers get
 * it at once with no background work. Custom and Original take their ratio from the image size
 * passed to the constructor, and the other five use constant ratios. Names for Custom, Original
 * and Square come from string resources, while each numeric ratio shows its id as its name.
 */
package com.garviria.renrenex.photoeffect.effect

import android.content.Context
import com.garviria.renrenex.photoeffect.EffectResIds
import crop.CropOption
import crop.OptionsSource
import crop.applySize
import crop.cropOption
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
    /**
     * Read from the context once, at construction, and reused for every name lookup in load.
     */
    private val resources = context.resources

    /**
     * Each call builds a new list and looks up the resource names again.
     */
    override fun load(): Single<List<CropOption>> {
        return Single.just(
            listOf(
                cropOption {
                    optionId = "Custom"
                    name = resources.getString(EffectResIds.cropCustom)
                    applySize {
                        width = imageWidth
                        height = imageHeight
                    }
                    inevitable = false
                    // Custom and Original share the same image-derived size, so this flag is the
                    // only field that separates them: false here, true for Original.
                    fixedRatio = false
                },
                cropOption {
                    optionId = "Original"
                    name = resources.getString(EffectResIds.cropOriginal)
                    applySize {
                        width = imageWidth
                        height = imageHeight
                    }
                    inevitable = false
                    fixedRatio = true
                },
                cropOption {
                    optionId = "Square"
                    name = resources.getString(EffectResIds.cropSquare)
                    applySize {
                        // Square sets inevitable but leaves fixedRatio at the builder's default,
                        // and the four ratio options below set neither field.
                        width = 1
                        height = 1
                    }
                    inevitable = false
                },
                cropOption {
                    // The numeric options use their id as the shown name, so these labels do not
                    // come from resources.
                    optionId = "2:3"
                    name = "2:3"
                    applySize {
                        width = 2
                        height = 3
                    }
                },
                cropOption {
                    optionId = "3:4"
                    name = "3:4"
                    applySize {
                        width = 3
                        height = 4
                    }
                },
                cropOption {
                    optionId = "4:5"
                    name = "4:5"
                    applySize {
                        width = 4
                        height = 5
                    }
                },
                cropOption {
                    optionId = "9:16"
                    name = "9:16"
                    applySize {
                        width = 9
                        height = 16
                    }
                }
            )
        )
    }
}
