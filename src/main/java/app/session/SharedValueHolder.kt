/*
 * One global mutable string, starting empty, that any caller can read or overwrite.
 */
package app.session

object SharedValueHolder {
    var value: String = ""
}
