package com.garviria.renrenex.editor.menu

/**
 * Single shared instance labelled "Add Stickers"; MarkerAction is the type it shares with
 * AddTextItem.
 */
object AddStickersItem : AdderMenuItem("Add Stickers"), MarkerAction
