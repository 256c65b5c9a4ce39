/*
 * Names three editor kinds, each carrying a lowercase, human-readable label.
 */
package app.editor

enum class EditorKind (val label: String) {

    EDITOR("editor"),
    TEXT_EDITOR("text editor"),
    LAYOUT_PICKER("layout picker")
}
