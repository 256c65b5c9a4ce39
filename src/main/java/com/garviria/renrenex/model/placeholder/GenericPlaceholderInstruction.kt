/*
 * Fallback placeholder that keeps whatever name it is given, with type id 0; it is interactive and
 * not aimed at scraps.
 */
package com.garviria.renrenex.model.placeholder

class GenericPlaceholderInstruction(
  name: String
) : PlaceholderInstruction(name) {
  override fun typeId() = 0

  override val isTargetingScraps: Boolean
    get() = false

  override val isInteractive: Boolean
    get() = true
}
