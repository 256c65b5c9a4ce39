/*
 * Non-interactive, layout-dependent placeholder with type id 2 that is not aimed at scraps. It
 * holds one configuration read from "configuration", and that alone drives equals, hashCode and
 * toString, so their results follow SlideshowConfiguration's own equality.
 */
package com.garviria.renrenex.model.placeholder

import com.google.gson.annotations.SerializedName
import slideshow.SlideshowConfiguration

internal class SlideshowPlaceholderInstruction protected constructor() :
  PlaceholderInstruction(null) {

  override fun typeId(): Int = 2

  override val isTargetingScraps: Boolean
    get() = false

  override val isLayoutDependent: Boolean
    get() = true

  override val isInteractive: Boolean
    get() = false

  /**
   * Only reflective JSON filling sets this. Until it does, reading it throws, and so does calling
   * equals, hashCode or toString.
   */
  @SerializedName("configuration")
  lateinit var configurationModel: SlideshowConfiguration
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SlideshowPlaceholderInstruction) return false

    if (configurationModel != other.configurationModel) return false

    return true
  }

  override fun hashCode(): Int {
    return configurationModel.hashCode()
  }

  override fun toString(): String {
    return "SlideshowPlaceholderInstruction(configurationModel=$configurationModel)"
  }


}
