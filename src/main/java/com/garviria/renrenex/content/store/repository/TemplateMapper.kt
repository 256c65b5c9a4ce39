package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.model.dto.RestfulTemplateResponse
import com.garviria.renrenex.common.model.Size2

/**
 * App's model
 */
fun RestfulTemplateResponse.toTemplateModel() = TemplateModel(
    thumb = imageUrl,
    id = id.toString(),
    url = imageMedium,
    mediumImage = imageMedium,
    animatedThumbnailUrl = animatedThumbnailUrl,
    size = Size2(
        width = width,
        height = height
    ),
    availableSlotsCount = slotsCount,
    isVipOnly = getBySubscription
)
