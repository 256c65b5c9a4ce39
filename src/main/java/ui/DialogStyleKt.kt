package ui

import android.app.AlertDialog
import com.garviria.renrenex.google_beta.R

/**
 * Gives an alert the app's dialog look (a rounded light card). Returns the same dialog so it can be
 * chained before show().
 */
fun AlertDialog.applyStyle(): AlertDialog = apply {
    window?.setBackgroundDrawableResource(R.drawable.home_dialog_background)
}
