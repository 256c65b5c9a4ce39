package com.garviria.renrenex.image.elrodor

/**
 * Instruct the ElroDor how to use the disk backup when loading
 */
enum class LoadStrategy {
  /**
   * Every strategy except NoBackup requires a backupPath in CBImageRequest.
   */
  BackupFirst,

  /**
   * Load from network first.
   * If Success, then save to disk.
   * If Failure, then load from disk.
   */
  LoadBackupWhenFailed,

  /** Load from network only. */
  NoBackup,

  /** Load from disk only. */
  BackupOnly,
}
