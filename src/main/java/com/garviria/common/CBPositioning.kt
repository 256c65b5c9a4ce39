package com.garviria.common

/**
 * Where a scrap sits: its center point, its rotation around that center, its scale and its
 * stacking order.
 */
data class CBPositioning @JvmOverloads constructor(
    val point: CBPointF = CBPointF(0f, 0f),
    val rotateInRadians: Float = 0f,
    val scale: Float = 1f,
    val z: Int = 0
) {
    constructor(x: Float, y: Float, rotateInRadians: Float = 0f, scale: Float = 1f, z: Int = 0) :
        this(CBPointF(x, y), rotateInRadians, scale, z)

    val rotateInDegree: Float
        get() = rotateInRadians.toDegree()

    fun copyWithNewZ(z: Int) = copy(z = z)

    fun copyWithNewY(y: Float) = copy(point = CBPointF(point.x, y))

    /**
     * Places child, given relative to this positioning, in this positioning's space: its point is
     * scaled and rotated by this one and moved by this point; rotations add, scales multiply.
     */
    fun chain(child: CBPositioning, z: Int = this.z) = CBPositioning(
        point = child.point.scale(scale).rotateRadians(rotateInRadians) + point,
        rotateInRadians = rotateInRadians + child.rotateInRadians,
        scale = scale * child.scale,
        z = z
    )

    /**
     * The inverse of [chain]: this positioning as seen from parent, so that
     * parent.chain(relative(parent)) gives this back.
     */
    fun relative(parent: CBPositioning) = CBPositioning(
        point = (point - parent.point).rotateRadians(-parent.rotateInRadians).scale(1f / parent.scale),
        rotateInRadians = rotateInRadians - parent.rotateInRadians,
        scale = scale / parent.scale,
        z = z
    )

    /**
     * Applies transform after this positioning, as [CBTransform.plus] does: the point is rotated
     * and scaled around the origin, then moved.
     */
    fun transform(transform: CBTransform) = CBPositioning(
        point = point.rotateRadians(transform.rotate).scale(transform.scale) + transform.move,
        rotateInRadians = rotateInRadians + transform.rotate,
        scale = scale * transform.scale,
        z = z + transform.z
    )

    /** This positioning with [other]'s rotation in place of its own; point, scale and z are kept. */
    fun replace(other: CBPositioning) = copy(rotateInRadians = other.rotateInRadians)
}

/**
 * Converts through Double for Math and narrows back, so results carry Float precision.
 */
fun Float.toDegree(): Float {
    return Math.toDegrees(this.toDouble()).toFloat()
}

fun Float.toRadians(): Float {
    return Math.toRadians(this.toDouble()).toFloat()
}
