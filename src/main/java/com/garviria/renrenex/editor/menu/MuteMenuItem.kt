package com.garviria.renrenex.editor.menu

/**
 * Single shared instance, matched by equality like other named actions.
 */
object MuteMenuItem : NamedMenuAction("mute")
