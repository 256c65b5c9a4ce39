package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.model.dto.RestfulTemplateResponse
import com.garviria.renrenex.common.model.Size2

/**
 * App's model
 */
fun RestfulTemplateResponse.toTemplateModel() = TemplateModel(
    image = imageUrl,
    id = id.toString(),
    url = imageMedium,
    expandIcon = imageMedium,
    animatedUrl = animatedThumbnailUrl,
    originalSize = Size2(
        width = width,
        height = height
    ),
    numberOfPhoto = slotsCount,
    isSubscription = bySubscription
)
