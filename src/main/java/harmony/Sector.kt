/*
 * A sector of the hue circle in radians: distance is measured from its center, and rotating
 * returns a new sector of the same width.
 */
package harmony

import app.color.optimize.ColorUtils

data class Sector(val center: Float, val angle: Float) {
    fun distanceTo(targetRadian: Float): Float {
        return ColorUtils.hueDifference(center, targetRadian)
    }

    fun rotated(rotation: Float): Sector {
        return Sector(ColorUtils.normalizeAngle(center + rotation), angle)
    }
}
