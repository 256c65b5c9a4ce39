package com.garviria.renrenex.content.template.domain

import android.content.Context
import com.garviria.renrenex.google_beta.R

/**
 * The photo-count filter of the template search: templates with [slotCount] photo slots, or at
 * least that many for a minimum option. NONE asks for templates without photo slots.
 */
enum class FrameOption(val slotCount: Int, private val minimum: Boolean) {
    NONE(0, false),
    ONE(1, false),
    TWO(2, false),
    THREE(3, false),
    FOUR(4, false),
    FIVE(5, false),
    SIX_OR_MORE(6, true);

    fun isMinimum(): Boolean = minimum

    /** The chip text of this option: "No photos", "2 photos", "6+ photos". */
    fun label(context: Context): String = when {
        this == NONE -> context.getString(R.string.template_frame_none)
        minimum -> context.getString(R.string.template_frame_minimum, slotCount)
        else -> context.resources.getQuantityString(R.plurals.template_frame_count, slotCount, slotCount)
    }

    companion object {
        /**
         * The option that a collage of [photoCount] photos falls under, or null for a negative
         * count.
         */
        fun fromPhotoCount(photoCount: Int): FrameOption? =
            values().firstOrNull { if (it.minimum) photoCount >= it.slotCount else photoCount == it.slotCount }
    }
}
