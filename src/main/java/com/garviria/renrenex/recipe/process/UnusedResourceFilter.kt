package com.garviria.renrenex.recipe.process

import com.garviria.renrenex.image.elrodor.MediaContentType

/**
 * The resource argument is ignored; only the media content type decides acceptance.
 */
internal object UnusedResourceFilter {
    /**
     * Accepts a resource only when its media content type is present and known.
     */
    val unusedFilter: (ProcessorResource, MediaContentType?) -> Boolean = { _, mediaContentType ->
        mediaContentType != null && !mediaContentType.isUnknown()
    }
}
