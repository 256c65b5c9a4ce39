package com.garviria.renrenex.photoeffect.effect

/** The photo adjustments (brightness, contrast ...): [PhotoAdjustment] under the name the filter factory imports. */
typealias ImageAdjustments = PhotoAdjustment
