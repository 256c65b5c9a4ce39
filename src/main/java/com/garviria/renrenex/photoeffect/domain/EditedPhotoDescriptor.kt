/*
 * Value type pairing an image URL with a list of effects, where equality ignores effect order: two
 * descriptors match when their URLs are equal and their effect lists are either both null or equal
 * after sorting.
 */
package com.garviria.renrenex.photoeffect.domain

import com.garviria.renrenex.model.collage.scrap.ImageEffect

/**
 * Describes a photo after editing.
 *
 *   1. Uniquely identifies an image bitmap
 *   2. Uniquely identifies a set of image effects
 */
data class EditedPhotoDescriptor(
    val imageUrl: String? = null,
    val effects: List<ImageEffect>? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != javaClass) {
            return false
        }
        other as EditedPhotoDescriptor
        if (imageUrl != other.imageUrl) {
            return false
        }
        return if (effects == null && other.effects == null) {
            true
        } else if (effects != null && other.effects != null) {
            // The sort key is the effect name followed by its intensity, for example name blur
            // with intensity 5 gives blur5. Sorting both lists by this key lets the same effects
            // in a different order compare equal.
            effects.sortedWith { lhs: ImageEffect, rhs: ImageEffect ->
                compareValues(lhs.name + lhs.intensity, rhs.name + rhs.intensity)
            } == other.effects.sortedWith { lhs: ImageEffect, rhs: ImageEffect ->
                compareValues(lhs.name + lhs.intensity, rhs.name + rhs.intensity)
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = imageUrl?.hashCode() ?: 0
        // Summing the element hashes does not depend on order, so descriptors that are equal under
        // the sorted comparison also get the same hash.
        result = 31 * result + (effects?.fold(0) { acc, effect -> acc + effect.hashCode() } ?: 0)
        return result
    }

    override fun toString(): String =
        "EditedPhotoDescriptor(imageUrl=$imageUrl, effects=$effects)"
}
