/*
 * Sealed base for named menu actions; it passes the name to MenuAction.
 */
package com.garviria.renrenex.editor.menu

sealed class NamedMenuAction(name: String) : MenuAction(name)
