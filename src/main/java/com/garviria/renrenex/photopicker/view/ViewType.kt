/*
 * Fixed view type ids that items report and the adapter switches on, with zero used for unloaded
 * placeholders.
 */
package com.garviria.renrenex.photopicker.view

enum class ViewType(val viewTypeId: Int) {
    PLACEHOLDER(0),
    MEDIA(1),
    CAMERA(2)
}
