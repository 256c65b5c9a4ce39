/*
 * Sealed root of the cutout commands, so a when-expression over them can be exhaustive.
 */
package cutout.params

sealed class CutoutCommand
