/*
 * Holds a face's expression probabilities and head rotation angles. From the angles it derives a
 * pose score between 0 and 1, which is highest for a face turned neither sideways nor up or down.
 */
package com.garviria.renrenex.imageanalyzer

import kotlin.math.abs

class FaceAttributes(
    val smileProb: Float = 0f,
    val eyeOpenProb: Float = 0f,
    val horizontalRotationDegree: Float = 0f,
    val verticalRotationDegree: Float = 0f,
) {
    // 0~1f: 1f is the perfect pose: front, no tilt
    val poseScore: Float
        get() {
            val poseXAbs = abs(horizontalRotationDegree)
            val poseScoreX =
                when {
                    // too shift
                    poseXAbs > MAXIMUM_FACE_ANGLE_INFLUENTIAL * 2 -> 0f

                    // Past 45 degrees the divisor doubles. An angle of 30 gives 0.67 and 60 gives
                    // 0.17, and the score falls from 0.5 to about 0.25 just after 45.
                    poseXAbs > MAXIMUM_FACE_ANGLE_INFLUENTIAL -> {
                        (90f - poseXAbs) / 180f
                    }

                    else ->
                        (90f - poseXAbs) / 90f
                }

            val poseYAbs = abs(verticalRotationDegree)
            val poseScoreY =
                when {
                    // too shift
                    poseYAbs > MAXIMUM_FACE_ANGLE_INFLUENTIAL * 2 -> 0f

                    poseYAbs > MAXIMUM_FACE_ANGLE_INFLUENTIAL -> {
                        (90f - poseYAbs) / 180f
                    }

                    else ->
                        (90f - poseYAbs) / 90f
                }

            return (poseScoreX + poseScoreY) / 2
        }

    companion object {
        private const val MAXIMUM_FACE_ANGLE_INFLUENTIAL = 45f
    }
}
