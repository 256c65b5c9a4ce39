package com.garviria.renrenex.telveren.view

/**
 * Implemented by the screen that hosts the backup sheet: it edits the account email and starts
 * sign-in.
 */
interface BackupHost {

    fun editEmail()

    fun navigateFrom(from: String)
}
