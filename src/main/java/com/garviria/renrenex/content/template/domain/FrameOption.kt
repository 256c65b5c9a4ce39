package com.garviria.renrenex.content.template.domain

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

    companion object {
        /**
         * The option that a collage of [photoCount] photos falls under, or null for a negative
         * count.
         */
        fun fromPhotoCount(photoCount: Int): FrameOption? =
            values().firstOrNull { if (it.minimum) photoCount >= it.slotCount else photoCount == it.slotCount }
    }
}
