/*
 * Placeholder step that applies a border spec: type id 4, not aimed at scraps, not interactive.
 * Equality, hashing and text all rest on the one border spec field.
 */
package com.garviria.renrenex.model.placeholder

import com.garviria.renrenex.model.recipe.BorderSpec
import com.google.gson.annotations.SerializedName

internal class ApplyBorderSpecPlaceholderInstruction protected constructor() :
  PlaceholderInstruction(null) {

  override fun typeId(): Int = 4

  override val isTargetingScraps: Boolean
    get() = false

  override val isInteractive: Boolean
    get() = false

  /**
   * The setter is private and the empty constructor leaves this unset, so only reflective JSON
   * filling supplies it. Reading it earlier throws, and so does calling equals, hashCode or
   * toString.
   */
  @SerializedName("border_spec")
  lateinit var borderSpec: BorderSpec
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ApplyBorderSpecPlaceholderInstruction) return false

    if (borderSpec != other.borderSpec) return false

    return true
  }

  override fun hashCode(): Int {
    return borderSpec.hashCode()
  }

  override fun toString(): String {
    return "ApplyBorderSpecPlaceholderInstruction(borderSpec=$borderSpec)"
  }
}
