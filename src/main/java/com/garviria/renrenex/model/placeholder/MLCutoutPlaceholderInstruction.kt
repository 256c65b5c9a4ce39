/*
 * Interactive, scrap-targeting placeholder whose optional purpose string, filled reflectively from
 * JSON, drives its type id, equality, hashing and the purposeType lookup.
 */
package com.garviria.renrenex.model.placeholder

import com.garviria.renrenex.model.recipe.CutoutPurpose

internal class MLCutoutPlaceholderInstruction protected constructor() :
  PlaceholderInstruction(null) {

  /**
   * No purpose gives 1 and any purpose string gives 5; other placeholders here report these same
   * ids.
   */
  override fun typeId(): Int {
    return when {
      purpose == null -> 1
      else -> 5
    }
  }

  override val isTargetingScraps: Boolean
    get() = true

  override val isInteractive: Boolean
    get() = true

  private var purpose: String? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MLCutoutPlaceholderInstruction) return false

    if (purpose != other.purpose) return false

    return true
  }

  val purposeType: CutoutPurpose
    get() = CutoutPurpose.fromValue(purpose)

  /**
   * Kotlin's hashCode on a nullable value returns 0 for null, so an instance without a purpose
   * hashes to 0 instead of throwing.
   */
  override fun hashCode(): Int {
    return purpose.hashCode()
  }

  override fun toString(): String {
    return "MLCutoutPlaceholderInstruction(purpose=$purpose)"
  }
}
