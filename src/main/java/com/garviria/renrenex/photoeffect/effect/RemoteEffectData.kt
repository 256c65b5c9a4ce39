package com.garviria.renrenex.photoeffect.effect

/**
 * Remote-specific effect metadata:
 * - displayName: name to show for the effect
 * - categoryName: category this effect belongs to
 * - imageUrl: URL of the effect image
 */
data class RemoteEffectData(
    val displayName: String = "",
    val categoryName: String? = null,
    val imageUrl: String? = null
)
