/*
 * Persists two banner flags in a private SharedPreferences file: whether the cloud storage banner
 * still shows, true until hide() clears it, and whether a backup is in progress, false by default.
 * Reads return synchronously, while writes are wrapped in a Single and run through
 * subscribeIoSingle.
 */
package com.garviria.renrenex.telveren.repository

import android.content.Context
import android.content.SharedPreferences

import com.garviria.util.rxutil.subscribeIoSingle

import io.reactivex.Single

class CollageBannerStore(private val context: Context) : BackupDialogView {

  companion object {

    private val PREFS_KEY_CLOUD_STORAGE_BANNER = "cloud_storage_banner"
    private val PREFS_KEY_UPLOAD_BANNER = "upload_banner"
  }

  /**
   * Fetches the preferences file on every call instead of caching it, and every method here goes
   * through it.
   */
  private fun prefs(): SharedPreferences {
    return context.getSharedPreferences("my_collages_shared_preference", Context.MODE_PRIVATE)
  }

  override fun isShowing(): Boolean = prefs().getBoolean(PREFS_KEY_CLOUD_STORAGE_BANNER, true)

  override fun setBackupInProgress(inProgress: Boolean) {
    // subscribe() takes no callbacks, so the caller neither waits for this write nor sees its
    // outcome.
    Single.fromCallable { prefs().edit().putBoolean(PREFS_KEY_UPLOAD_BANNER, inProgress).apply() }
        .subscribeIoSingle()
        .subscribe()
  }

  override fun isLoading(): Boolean = prefs().getBoolean(PREFS_KEY_UPLOAD_BANNER, false)

  override fun hide() {
    Single.fromCallable { prefs().edit().putBoolean(PREFS_KEY_CLOUD_STORAGE_BANNER, false).apply() }
        .subscribeIoSingle()
        .subscribe()
  }
}
