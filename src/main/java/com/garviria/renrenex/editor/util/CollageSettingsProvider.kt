/*
 * Fetches the shared CollageModelSettings instance from the service locator each time it is
 * invoked.
 */
package com.garviria.renrenex.editor.util

import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.util.ServiceLocator

internal object CollageSettingsProvider : () -> CollageModelSettings {
    override fun invoke(): CollageModelSettings =
        ServiceLocator.get(CollageModelSettings::class.java)
}
