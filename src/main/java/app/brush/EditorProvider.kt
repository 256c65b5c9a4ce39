/*
 * Gives its holder read-only access to one editor Layer.
 */
package app.brush

interface EditorProvider {

    val editor: Layer
}
