/*
 * A cutout command singleton with no data, compared by identity.
 */
package cutout.params

object Cleared : CutoutCommand()
