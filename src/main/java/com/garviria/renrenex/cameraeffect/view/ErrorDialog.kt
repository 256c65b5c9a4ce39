/*
 * Shows a modal alert with the camera effect error message and one confirm button. Both tapping
 * the button and dismissing outside the dialog call onDismiss, so the caller decides whether the
 * dialog stays shown.
 */
package com.garviria.renrenex.cameraeffect.view

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun ErrorDialog(
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(
                onClick = {
                    onDismiss()
                },
                content = ErrorDialogComposables.buttonContent
            )
        },
        title = ErrorDialogComposables.textContent
    )
}
