/*
 * Base menu action whose constructor string is stored unchanged as its read-only label.
 */
package com.garviria.renrenex.editor.menu

open class MenuAction(string: String) {
    val label: String = string
}
