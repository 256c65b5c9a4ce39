package com.garviria.renrenex.editor.menu

/**
 * Single shared instance labelled "Add Text"; MarkerAction is the type it shares with
 * AddStickersItem.
 */
object AddTextItem : AdderMenuItem("Add Text"), MarkerAction
