package com.garviria.renrenex.editor.menu

/**
 * Marker interface for menu items.
 */
interface MarkerAction
