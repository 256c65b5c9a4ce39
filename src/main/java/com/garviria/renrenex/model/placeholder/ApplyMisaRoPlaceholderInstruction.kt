/*
 * Interactive placeholder step with type id 5 that is not aimed at scraps. It carries one effect
 * name read from "effect_name", and equals, hashCode and toString all use only that name.
 */
package com.garviria.renrenex.model.placeholder

import com.google.gson.annotations.SerializedName

internal class ApplyMisaRoPlaceholderInstruction protected constructor() :
  PlaceholderInstruction(null) {

  override fun typeId(): Int = 5

  override val isTargetingScraps: Boolean
    get() = false

  override val isInteractive: Boolean
    get() = true

  /**
   * Filled only by reflective JSON reading, since the setter is private; until then any access
   * throws, including through equals and hashCode.
   */
  @SerializedName("effect_name")
  lateinit var effectName: String
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ApplyMisaRoPlaceholderInstruction) return false

    if (effectName != other.effectName) return false

    return true
  }

  override fun hashCode(): Int {
    return effectName.hashCode()
  }

  override fun toString(): String {
    return "ApplyMisaRoPlaceholderInstruction(effectName=$effectName)"
  }

}
