/*
 * Holds a 2D placement as a move, a rotate value, a scale factor and a z depth, and derives new
 * placements from it without changing this one.
 */
package com.garviria.common

data class CBTransform(
    val move : CBPointF = CBPointF(0f, 0f),
    val rotate : Float = 0f,
    val scale : Float = 1f,
    val z: Int = 0
) {
    /**
     * Applies t after this one: this move goes through t's rotate and scale before t.move is
     * added, so a + b and b + a differ.
     */
    operator fun plus (t: CBTransform): CBTransform {
        return CBTransform(
            move = move
                .rotateRadians(t.rotate)
                .scale(t.scale)
                .plus( t.move ),
            rotate = rotate + t.rotate ,
            scale = scale * t.scale,
            z = z + t.z
        )
    }
    fun repivot(pivot1: CBPointF, pivot2: CBPointF): CBTransform {
        val magic = pivot1.plus(move)
        // The result's move is pivot1 + move - pivot2 plus this offset, and z falls back to 0.
        val deltaMove = pivot2.minus(pivot1).rotateRadians(rotate).scale(scale)
        return CBTransform(
            move = magic.plus(deltaMove).minus(pivot2),
            rotate = rotate,
            scale = scale
        )
    }
}
