/*
 * Holds one crop choice: its id, its width-to-height ratio, its name, and whether the ratio is
 * fixed and can be swapped.
 */
package crop

import com.garviria.common.CBSize

data class CropOption(val optionId: String,
                      val ratio: CBSize,
                      val name: String,
                      val fixedRatio: Boolean,
                      val invertible: Boolean)
