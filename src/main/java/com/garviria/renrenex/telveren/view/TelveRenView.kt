/*
 * Declares the callbacks for collage deletion, toggling backup and selection, navigation, dialogs,
 * scrolling, refresh, and opening or sharing a collage by id.
 */
package com.garviria.renrenex.telveren.view

import common.BackPressHandler

internal interface TelveRenView {
    fun onCollageDeleted(id: Long)

    fun setBackupEnabled(enabled: Boolean, listener: BackPressHandler.Listener)

    fun setSelectionEnabled(enabled: Boolean)

    fun navigateFrom(from: String)

    fun onPageShown()

    fun dismissDialog()

    fun scrollToTop()

    fun onRefreshRequested()

    fun onCollageOpened(collageId: Long)

    fun onCollageShared(collageId: Long)
}
