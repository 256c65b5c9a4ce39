/*
 * Shows a MagicColorOption as an avatar circle filled with the option's index used as a color. It
 * tints the dropper icon with a color from contrastColor, given white and the fallback color. It
 * retints only when that color differs from the last one applied. setFallbackColor affects only
 * later bind calls.
 */
package com.garviria.renrenex.textpicker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import binding.AvatarBinding

import de.hdodenhof.circleimageview.CircleImageView

import textpicker.options.MagicColorOption

import ui.color.colorOf

class MagicColorViewHolder(magicColorButtonBinding: AvatarBinding) :
    RecyclerView.ViewHolder(magicColorButtonBinding.root) {

    val dropperIcon: AppCompatImageView = magicColorButtonBinding.icon
    private val colorBackground: CircleImageView = magicColorButtonBinding.avatar
    /**
     * Starts at 0, so a bind whose computed color is 0 leaves the icon's existing tint in place.
     */
    private var currentTint: Int = 0

    private var fallbackColor: Int = Color.BLACK

    fun bind(option: MagicColorOption) {
        colorBackground.setImageDrawable(ColorDrawable(option.index))
        val color =
            option.index.colorOf().contrastColor(Color.WHITE, fallbackColor)
        if (currentTint != color) {
            currentTint = color
            dropperIcon.drawable.setTintList(null)
            dropperIcon.drawable.setTint(currentTint)
        }
    }

    fun setFallbackColor(@ColorInt fallbackColor: Int) {
        this.fallbackColor = fallbackColor
    }
}
