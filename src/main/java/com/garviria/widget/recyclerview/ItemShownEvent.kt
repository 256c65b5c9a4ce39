package com.garviria.widget.recyclerview

/**
 * It's a data class which carried the item which has been shown at the certain position.
 * Should be used by DoodleModelProvider
 */
data class ItemShownEvent<T>(
  val item: T,
  private val shown: Boolean,
  val position: Int
)
