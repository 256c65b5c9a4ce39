/*
 * Implemented by anything that exposes its target-to-parent transform matrix.
 */
package app.brush

interface Transformable {

    val matrixOfTargetToParent: TransformMatrix
}
