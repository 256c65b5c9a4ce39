package com.garviria.renrenex.content.store.domain

/**
 * Defines different ways to trigger a preview interaction.
 */
enum class PreviewTrigger {
    /**
     * User swipes to preview a bundle.
     */
    SWIPE,

    /**
     * User opens preview directly.
     */
    OPEN_PREVIEW,

    /**
     * No preview action is triggered.
     */
    NONE
}
