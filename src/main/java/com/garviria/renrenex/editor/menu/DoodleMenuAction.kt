package com.garviria.renrenex.editor.menu

/**
 * Doodle entry that is also tagged as a MarkerAction.
 */
internal object DoodleMenuAction : AdderMenuItem("doodle"), MarkerAction
