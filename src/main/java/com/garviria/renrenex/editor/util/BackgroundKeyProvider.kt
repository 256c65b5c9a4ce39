/*
 * Turns the default background setting into the bundle URL form that isDefaultBackground compares
 * against.
 */
package com.garviria.renrenex.editor.util

import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.image.elrodor.util.BundleUrlConverter

internal object BackgroundKeyProvider : () -> String {
    override fun invoke(): String =
        BundleUrlConverter().toBundleUrl(CollageModelSettings.defaultBackground)
}
