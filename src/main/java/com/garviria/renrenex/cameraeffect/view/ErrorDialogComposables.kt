/*
 * Holds the lambdas used as ErrorDialog's title and confirm-button label. Each one resolves its
 * string resource when it is composed, so the text follows the current configuration.
 */
package com.garviria.renrenex.cameraeffect.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.garviria.renrenex.cameraeffect.R

object ErrorDialogComposables {
    val textContent: @Composable () -> Unit = {
        Text(
            stringResource(id = R.string.camera_effect_error_message)
        )
    }

    /**
     * The RowScope receiver is needed to match TextButton's content slot type.
     */
    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.camera_effect_error_confirm))
    }
}
