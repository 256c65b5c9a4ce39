package com.garviria.renrenex.content.store.domain

import com.garviria.renrenex.google_beta.R
import viewmodel.RestoreStatus

/**
 * The message a restore status is told by: the string id that BundleRestoreViewModel sends on its
 * progressSubject, and the store, menu and home show as a toast.
 */
fun RestoreStatus.progressValue(): Int = when (this) {
    RestoreStatus.Restoring -> R.string.store_restore_in_progress
    RestoreStatus.NoInternet -> R.string.no_internet_connection
    RestoreStatus.NoPurchase -> R.string.store_restore_no_purchase
    RestoreStatus.PurchaseAlreadyRestored -> R.string.store_restore_already_restored
    RestoreStatus.Error -> R.string.restore_failed
    RestoreStatus.Success -> R.string.restore_completed
}
