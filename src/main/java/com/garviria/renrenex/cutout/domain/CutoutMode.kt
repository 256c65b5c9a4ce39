/*
 * Two-value choice between adding and erasing, with no data attached to either value.
 */
package com.garviria.renrenex.cutout.domain

enum class CutoutMode {
    ADD,
    ERASE;
}
