/*
 * Lists the actions the view model publishes through its actionState field.
 */
package com.garviria.renrenex.cutout.domain

enum class CutoutAction {
    RESET, CLOSE, BACK
}
