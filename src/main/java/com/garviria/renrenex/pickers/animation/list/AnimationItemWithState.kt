package com.garviria.renrenex.pickers.animation.list

import animation.preset.Animation2

/**
 * Equality covers both fields, which the list diff relies on to catch selection changes.
 */
data class AnimationItemWithState(val animation: Animation2, val isSelected: Boolean)
