/*
 * Placeholder step for the cutout sandwich, built through a custom JSON deserializer. It passes
 * its registered instruction name to the base class, where the reflectively built placeholders
 * pass null. It is interactive, aimed at scraps and layout dependent, and the replace-background
 * flag alone picks its type id and decides equality.
 */
package com.garviria.renrenex.model.placeholder

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Gson does not apply Kotlin default arguments, so this adapter is what gives a missing flag the
 * value true.
 */
@JsonAdapter(CutoutSandwichPlaceholderInstructionDeserializer::class)
class CutoutSandwichPlaceholderInstruction(
  @SerializedName("replace_background")
  val replaceBackground: Boolean = true
) : PlaceholderInstruction(PlaceholderInstructionType.CutoutSandwich.instructionName) {

  override fun typeId(): Int {
    // Replacing the background gives 1; keeping it gives 3, the same id
    // MisaRoPlaceholderInstruction uses.
    return if (replaceBackground) 1 else 3
  }

  override val isTargetingScraps: Boolean
    get() = true

  override val isLayoutDependent: Boolean
    get() = true

  override val isInteractive: Boolean
    get() = true

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Matches the exact class rather than using an is-check; the flag is the only field compared.
    if (other?.javaClass != CutoutSandwichPlaceholderInstruction::class.java) return false

    other as CutoutSandwichPlaceholderInstruction

    if (replaceBackground != other.replaceBackground) return false

    return true
  }

  override fun hashCode(): Int {
    return replaceBackground.hashCode()
  }
}
