package com.garviria.renrenex.grid.model

/**
 * A Slot Number Policy define a grid generate policy based on the photo number user put in with
 * the following fields:
 *
 * - DEFAULT_MIN_PHOTO_NUMBER: the number of minimum photo number
 * - DEFAULT_MAX_PHOTO_NUMBER: the number of maximum photo number
 * - allowLessThanPhoto: true if the grid may have fewer slots than photos
 * - allowMoreThanPhoto: true if the grid may have more slots than photos
 */
data class SlotNumberPolicy(
        val allowLessThanPhoto: Boolean = false,
        val allowMoreThanPhoto: Boolean = false) {
    companion object {
        /**
         * These bounds are inclusive. isRangedWithGivenPhotoCount rejects any count below 1 or
         * above 50, whatever the allow flags say.
         */
        const val DEFAULT_MIN_PHOTO_NUMBER = 1
        const val DEFAULT_MAX_PHOTO_NUMBER = 50
    }

    /**
     * @return true if either allowLessThanPhoto or allowMoreThanPhoto is true.
     *         Otherwise, the number of slot needs to equal to the number of photo.
     */
    fun isAllowDifferentSlotSize() = allowLessThanPhoto || allowMoreThanPhoto

    /**
     * Tell if the given count number is valid for the specific policy requirement.
     */
    fun isRangedWithGivenPhotoCount(photoCount: Int): Boolean {
        return photoCount in DEFAULT_MIN_PHOTO_NUMBER..DEFAULT_MAX_PHOTO_NUMBER
            && (photoCount != DEFAULT_MIN_PHOTO_NUMBER || allowMoreThanPhoto)
            && (photoCount != DEFAULT_MAX_PHOTO_NUMBER || allowLessThanPhoto)
    }
}
