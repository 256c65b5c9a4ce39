package com.garviria.renrenex.model.placeholder

/**
 * Puts the one picked photo into the placeholder scrap in place of its stock photo. It is never
 * read from JSON: the recipe processor runs it first when no instruction of the placeholder
 * depends on the layout.
 */
class ReplaceSinglePhotoPlaceholderInstruction : PlaceholderInstruction(null) {
  override fun typeId(): Int = 0

  override val isTargetingScraps: Boolean
    get() = false

  override val isInteractive: Boolean
    get() = false
}
