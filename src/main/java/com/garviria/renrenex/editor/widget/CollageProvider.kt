/*
 * Exposes one collage for widgets to read, through a single property.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.renrenex.model.collage.Collage

interface CollageProvider {

    val collage: Collage
}
