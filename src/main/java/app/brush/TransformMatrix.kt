/*
 * Describes a 2D transform that exposes translation, scale and rotation, where each operation
 * returns a TransformMatrix so calls chain; unwrap returns an underlying object typed as Any.
 */
package app.brush

interface TransformMatrix {

    val translateX: Float

    val translateY: Float

    val scaleX: Float

    val scaleY: Float

    val rotation: Float

    fun translate(dx: Float, dy: Float): TransformMatrix

    fun rotate(degrees: Float, px: Float, py: Float): TransformMatrix

    fun scale(sx: Float, sy: Float, px: Float, py: Float): TransformMatrix

    fun multiply(t: TransformMatrix): TransformMatrix

    fun postConcat(t: TransformMatrix): TransformMatrix

    fun invert(): TransformMatrix

    fun mapPoints(pts: FloatArray)

    fun copy(): TransformMatrix

    fun clone(): TransformMatrix

    fun unwrap(): Any
}
