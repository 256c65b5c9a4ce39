/*
 * A provider the view model may hold, exposing events and creating crops by name.
 */
package com.garviria.renrenex.cutout.domain

import cutout.params.CustomCrop
import cutout.params.StencilCut

interface Fetcher {
    val events: StencilCut
    fun createEvent(eventName: String): CustomCrop
}
