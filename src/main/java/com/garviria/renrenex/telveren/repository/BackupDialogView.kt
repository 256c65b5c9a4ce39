/*
 * Abstracts a backup dialog that can be hidden, queried and marked busy.
 */
package com.garviria.renrenex.telveren.repository

interface BackupDialogView {
  fun hide()

  fun isShowing(): Boolean

  fun setBackupInProgress(inProgress: Boolean)

  fun isLoading(): Boolean
}
