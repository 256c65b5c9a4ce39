package com.garviria.renrenex.touch

import com.garviria.common.CBPointF
import com.garviria.common.CBTransform

/**
 * Represents the rigid body transform resulting from a two-finger (or one-finger) gesture.
 */
open class GestureTransform(
    /**
     * Translation vector
     */
    val move: CBPointF = CBPointF(0.0, 0.0),
    /**
     * Rotation in radians
     */
    val rotate: Float = 0f,
    /**
     * Scale
     */
    val scale: Float = 1f,
    /**
     * First event when [GestureTransform] was activated
     */
    var event1: CTouchEvent = CTouchEvent(0, arrayListOf()),
    /**
     * Second event (end) when [GestureTransform] was activated
     */
    var event2: CTouchEvent = CTouchEvent(0, arrayListOf()),
    /**
     * Number of touches the transform was computed from
     * (1 by default, 2 for a two-finger transform)
     */
    val touchCount: Int = 1
) {

    /**
     * Each field of other wins only when it is not the identity value: a non-zero move axis, a
     * non-zero rotate, or a scale other than 1. Otherwise this one's value is kept. For example,
     * move (3,4) merged with (0,5) gives (3,5). The result keeps the default events and a
     * touchCount of 1.
     */
    fun merge(other: GestureTransform): GestureTransform {
        return GestureTransform(
            move = CBPointF(
                x = if (other.move.x != 0.0f) other.move.x else this.move.x,
                y = if (other.move.y != 0.0f) other.move.y else this.move.y
            ),
            rotate = if (other.rotate != 0.0f) other.rotate else this.rotate,
            scale = if (other.scale != 1.0f) other.scale else this.scale
        )
    }
}

/**
 * Given a pivot point and two TouchEvents, calculate the appropriate rigid body [GestureTransform]
 * that must be applied to an object to have the object behave "as the user would expect".
 *
 * If two touches are present in both events, we model this as a transform with rotation, scale,
 * and translation combined.
 *
 * If the same single touch is the only one in both events, we model this as a translate only
 * (no rotation, scale 1).
 */
fun fromEvents(pivot: CBPointF, event1: CTouchEvent, event2: CTouchEvent): GestureTransform {
    // Touches are keyed by pointer id so the same finger can be matched across both events. If an
    // id repeats, only its first touch is used.
    val oldTouches = event1.touches.groupBy { touch -> touch.id }
    val newTouches = event2.touches.groupBy { touch -> touch.id }

    val sharedKeys = oldTouches.keys intersect newTouches.keys
    val allKeys = oldTouches.keys union newTouches.keys

    return when (sharedKeys.size) {
        1 -> {
            // One finger stayed, but others were added or lifted. This returns an identity
            // transform that still carries both events.
            if (allKeys.size != 1) {
                // Touches were added or removed between the two events.
                // Ignore this event
                GestureTransform(event1 = event1, event2 = event2)
            } else {
                // The same single touch in both events: translate only.
                val oldTouchPoint = oldTouches[sharedKeys.first()]!!.first()
                val newTouchPoint = newTouches[sharedKeys.first()]!!.first()

                // For example, a touch moving from (10,10) to (13,6) gives move (3,-4).
                val translation = newTouchPoint.pointCopy - oldTouchPoint.pointCopy
                GestureTransform(move = translation, event1 = event1, event2 = event2)
            }
        }
        2 -> {
            val firstTouchId = sharedKeys.first()
            // intersect keeps event1's id order. Both vectors are built from the same id order, so
            // swapping the pair cannot add a half-turn to the rotation.
            val secondTouchId = sharedKeys.last()

            val oldVector = Vector(
                oldTouches[firstTouchId]!!.first().pointCopy,
                oldTouches[secondTouchId]!!.first().pointCopy
            )

            val newVector = Vector(
                newTouches[firstTouchId]!!.first().pointCopy,
                newTouches[secondTouchId]!!.first().pointCopy
            )

            // transformFromVectors does not take the events, so they are set on the returned
            // object afterwards.
            val transform = transformFromVectors(pivot, oldVector, newVector)
            transform.event1 = event1
            transform.event2 = event2
            transform
        }
        else -> {
            // 1. Either no touches are shared by both events.
            // 2. Or more than 2 touches are shared by both events.
            // Calculation of a transform from 3 or more touches is not implemented.
            GestureTransform(touchCount = sharedKeys.size)
        }
    }
}

/**
 * The pivot keeps its place relative to the first touch: its offset from p1 is rotated and scaled,
 * then reattached at the new p1. For example, with no rotation and scale 1, move is just
 * vector2.p1 - vector1.p1.
 */
fun transformFromVectors(pivot: CBPointF, vector1: Vector, vector2: Vector): GestureTransform {
    val rotationDelta = vector1.rotationTo(vector2)
    val scale = vector1.scaleTo(vector2)

    val pivotRelativeToTouch = pivot - vector1.p1
    val transformedPivot = pivotRelativeToTouch
        .rotateRadians(rotationDelta)
        .scale(scale)

    // move is where the pivot must land, minus where it is now.
    val translation = (vector2.p1 + transformedPivot) - pivot
    return GestureTransform(
        move = translation,
        rotate = rotationDelta,
        scale = scale,
        touchCount = 2
    )
}

fun GestureTransform.toCBTransform(): CBTransform = CBTransform(
    CBPointF(this.move.x, this.move.y),
    this.rotate,
    this.scale,
    0
)
