/*
 * Maps each filter kind to the string key used in scrap effect data and back; fromKey ignores case
 * and falls back to Grain, so "LUT" gives LUT and "sepia" gives Grain.
 */
package com.garviria.renrenex.photoeffect.effect

enum class FilterType(val key: String) {
  LUT("lut"),
  Grain("grain"),
  Screen("screen"),
  LinearDodge("linear_dodge");

  companion object {
    fun fromKey(id: String): FilterType {
      return entries.firstOrNull {
        it.key.equals(id, ignoreCase = true)
      } ?: Grain
    }
  }
}
