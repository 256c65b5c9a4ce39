/*
 * Enumerates three access levels for collage options, with no data or behavior attached.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

enum class CollageAccessLevel {
    Unrestricted,
    VipOnly,
    AccessGrantedVip,
}
