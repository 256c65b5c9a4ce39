/*
 * Three close reasons: done button, back button, or saved and shared.
 */
package com.garviria.renrenex.sharemenu.viewmodel

enum class ShareCloseReason {
    DoneButton,
    BackButton,
    SavedAndShared,
}
