/*
 * Time-driven scale, offset, alpha and rotation values that Renderable combines with its fixed
 * geometry.
 */
package app.render

interface PropertyAnimator {
    fun getScale(time: Long): Float
    fun getOffsetX(time: Long): Float
    fun getOffsetY(time: Long): Float
    fun getAlpha(time: Long): Float
    fun getRotation(time: Long): Float
}
