package com.garviria.renrenex.editor.widget

/**
 * A presenter of the editor that can be touched: the gesture dispatch asks each one, in
 * [WidgetPriority] order, whether a point in collage coordinates falls on it.
 */
typealias HitTestable = ShapeIndexes
