/*
 * Marks the MenuAction subtypes that the presenters dispatch to handlers.
 */
package com.garviria.renrenex.editor.menu

sealed class AdderMenuItem(label: String) : MenuAction(label)
