/*
 * Interactive, layout-dependent placeholder with type id 3 that is not aimed at scraps. Its single
 * style string, read from "style", is the only input to equals, hashCode and toString.
 */
package com.garviria.renrenex.model.placeholder

import com.google.gson.annotations.SerializedName

internal class MisaRoPlaceholderInstruction protected constructor() :
  PlaceholderInstruction(null) {

  override fun typeId(): Int = 3

  override val isTargetingScraps: Boolean
    get() = false

  override val isLayoutDependent: Boolean
    get() = true

  override val isInteractive: Boolean
    get() = true

  /**
   * With a private setter and an empty constructor, this is set only by reflective JSON reading;
   * any read before then throws.
   */
  @SerializedName("style")
  lateinit var style: String
    private set


  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MisaRoPlaceholderInstruction) return false

    if (style != other.style) return false

    return true
  }

  override fun hashCode(): Int {
    return style.hashCode()
  }

  override fun toString(): String {
    return "MisaRoPlaceholderInstruction(style=$style)"
  }


}
