package com.garviria.renrenex.telveren.repository

/**
 * Contract for the backup dialog, keeping callers independent of its view.
 */
interface BackupDialogView {
  fun hide()

  val isShowing: Boolean

  fun setShowing(show: Boolean)

  val isLoading: Boolean
}
