/*
 * Pairs one preset animation with its selection flag for a single list row.
 */
package com.garviria.renrenex.pickers.animation.list

import animation.preset.PresetAnimation

data class AnimationItemWithState(val animation: PresetAnimation, val isSelected: Boolean)
