/*
 * Adds a collage provider to whatever state access StateProvider gives.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.renrenex.editor.protocol.StateProvider

interface CollageWidgetHost : StateProvider {
    val collageProvider: CollageProvider
}
