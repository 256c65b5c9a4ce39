package com.garviria.util

import kotlin.math.max
import kotlin.math.min

/**
 * @param currentInput [minInput] ~ [maxInput]로 mapping되기 전의 input
 * @param minInput [min] 대입하는 최소 input
 * @param maxInput [max] 대입하는 최대 input
 * @param min [currentInput]이 [minInput]일 때의 output
 * @param max [currentInput]이 [maxInput]일 때의 output
 * @return [currentInput]이 mapping되어 변환된 output
 */
fun mapRange(
    currentInput: Float,
    minInput: Float,
    maxInput: Float,
    min: Float,
    max: Float,
    clamp: Boolean
): Float {
    // Equal minInput and maxInput give an infinite or NaN ratio. For example, mapRange(5, 0, 10,
    // 100, 200) has ratio 0.5 and returns 150.
    val ratio = (currentInput - minInput) / (maxInput - minInput)
    return lerp(min, max, ratio, clamp)
}

/**
 * Linear Interpolation from 0.0 to 1.0
 * @return the interpolated value between [minOutput] (progress 0.0f) and [maxOutput] (progress 1.0f)
 */
fun lerp(minOutput: Float, maxOutput: Float, progress: Float, clamp: Boolean = false): Float {
    // Linear interpolation from [0, 1]
    val result = minOutput + progress * (maxOutput - minOutput)
    // Bounds are sorted so clamping also works when maxOutput is below minOutput.
    return if (clamp) {
        val lowerBound = min(minOutput, maxOutput)
        val upperBound = max(minOutput, maxOutput)
        result.coerceIn(lowerBound, upperBound)
    } else {
        result
    }
}

fun mapRangeWithMid(
    currentInput: Float,
    minInput: Float,
    maxInput: Float,
    min: Float,
    mid: Float,
    max: Float,
    clamp: Boolean
): Float {
    // First stage interpolate from [min, mid] if currentInput <= midInput
    // else second stage interpolate from [mid, max] if currentInput > midInput
    val midInput = (minInput + maxInput) / 2f
    // An input exactly at midInput uses the first stage and yields mid. With inputs 0..10, an
    // input of 2.5 becomes lerp(min, mid, 0.5).
    return if (currentInput <= midInput) {
        lerp(min, mid, (currentInput - minInput) / (midInput - minInput), clamp)
    } else {
        lerp(mid, max, (currentInput - midInput) / (maxInput - midInput), clamp)
    }
}

/**
 * The mappings above under one name: `Interpolator2.lerp(...)`.
 */
object Interpolator2 {
    fun mapRange(
        currentInput: Float,
        minInput: Float,
        maxInput: Float,
        min: Float,
        max: Float,
        clamp: Boolean
    ): Float = com.garviria.util.mapRange(currentInput, minInput, maxInput, min, max, clamp)

    fun lerp(minOutput: Float, maxOutput: Float, progress: Float, clamp: Boolean = false): Float =
        com.garviria.util.lerp(minOutput, maxOutput, progress, clamp)

    fun mapRangeWithMid(
        currentInput: Float,
        minInput: Float,
        maxInput: Float,
        min: Float,
        mid: Float,
        max: Float,
        clamp: Boolean
    ): Float = com.garviria.util.mapRangeWithMid(currentInput, minInput, maxInput, min, mid, max, clamp)
}
