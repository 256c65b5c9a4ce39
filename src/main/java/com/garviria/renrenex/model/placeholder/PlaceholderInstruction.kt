package com.garviria.renrenex.model.placeholder

import com.google.gson.annotations.SerializedName

/**
 * An instruction carried by a placeholder scrap ("replace_placeholder_instructions"): how a photo
 * put into the placeholder is to be treated. [name] is the instruction name of
 * [PlaceholderInstructionType]; the typed instructions leave it to their type.
 */
abstract class PlaceholderInstruction(
  @SerializedName("name")
  val name: String?
) {
  /**
   * The feature version of the instruction, read by the feature flag extractors.
   */
  abstract fun typeId(): Int

  abstract val isTargetingScraps: Boolean

  open val isLayoutDependent: Boolean
    get() = false

  abstract val isInteractive: Boolean

  /**
   * An instruction that targets scraps replaces the placeholder's photo with scraps of its own.
   */
  fun isReplaced(): Boolean = isTargetingScraps
}
