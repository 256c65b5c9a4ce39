/*
 * Extensions read a pointer's coordinates by its stable pointer id rather than its index, and
 * throw IllegalArgumentException when the event lacks that id.
 */
package gesture2

import android.view.MotionEvent

fun MotionEvent.getPointerX(pointerId: Int): Float
{
    val pointerIndex = findPointerIndex(pointerId)
    if (pointerIndex == -1) throw IllegalArgumentException()

    return getX(pointerIndex)
}

fun MotionEvent.getPointerY(pointerId: Int): Float
{
    val pointerIndex = findPointerIndex(pointerId)
    if (pointerIndex == -1) throw IllegalArgumentException()

    return getY(pointerIndex)
}
