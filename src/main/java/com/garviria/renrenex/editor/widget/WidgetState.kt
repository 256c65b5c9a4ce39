package com.garviria.renrenex.editor.widget

/**
 * The show/hide state of a widget's panel, as [AutoHideable] holds it.
 */
typealias WidgetState = VisibilityState
