/*
 * Wraps an android.graphics.Matrix behind TransformMatrix. The mutators post-apply translate,
 * scale and rotate, or concatenate another matrix, in place and return this, so calls chain. The
 * getters read the nine values into one shared buffer and break them into translation, per-axis
 * scale and rotation in degrees. The companion's evaluator interpolates those parts and rebuilds a
 * matrix, so an Android animator can tween between two transforms.
 */
package com.garviria.renrenex.doodle.view

import android.animation.TypeEvaluator
import android.graphics.Matrix
import app.brush.TransformMatrix
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.hypot

class AndroidTransformMatrix() : TransformMatrix {
    private val matrix = Matrix()
    /**
     * Scratch array that every getter refills through getValues, so reads allocate nothing.
     */
    private val values = FloatArray(9)

    constructor(otherMatrix: Matrix) : this() {
        this.unwrap().set(otherMatrix)
    }

    override val translateX: Float
        get() {
            this.unwrap().getValues(values)
            return values[Matrix.MTRANS_X]
        }

    override val translateY: Float
        get() {
            this.unwrap().getValues(values)
            return values[Matrix.MTRANS_Y]
        }


    override val scaleX: Float
        get() {
            this.unwrap().getValues(values)
            /*
             * 0 1 2
             * 3 4 5
             * 6 7 8
             */
            val mScaleX = values[Matrix.MSCALE_X]
            val mSkewX = values[Matrix.MSKEW_X]

            // Length of the first row: for scale 2 rotated 90°, MSCALE_X is 0 and MSKEW_X is -2,
            // so hypot gives 2 whatever the angle.
            return hypot(mScaleX.toDouble(), mSkewX.toDouble()).toFloat()
        }

    override val scaleY: Float
        get() {
            this.unwrap().getValues(values)
            /*
             * 0 1 2
             * 3 4 5
             * 6 7 8
             */
            val mSkewY = values[Matrix.MSKEW_Y]
            val mScaleY = values[Matrix.MSCALE_Y]

            // Same on the second row: that 90°, scale-2 matrix has MSKEW_Y 2 and MSCALE_Y 0,
            // giving 2.
            return hypot(mSkewY.toDouble(), mScaleY.toDouble()).toFloat()
        }

    override val rotation: Float
        get() {
            this.unwrap().getValues(values)
            /*
             * 0 1 2
             * 3 4 5
             * 6 7 8
             */
            val percentageOfScaleX = values[0]
            val percentageOfScaleY = values[3]

            // Indices 3 and 0 are MSKEW_Y and MSCALE_X, so atan2 yields the angle in (-180, 180];
            // the 90°, scale-2 matrix gives atan2(2, 0) = 90.
            return Math.toDegrees(
                atan2(percentageOfScaleY, percentageOfScaleX).toDouble()
            ).toFloat()
        }

    /**
     * Post operations apply after the existing transform, so translate(10, 0) shifts the already
     * scaled and rotated result 10 units in output space.
     */
    override fun translate(dx: Float, dy: Float): TransformMatrix {
        this.unwrap().postTranslate(dx, dy)
        return this
    }

    override fun scale(sx: Float, sy: Float, px: Float, py: Float): TransformMatrix {
        this.unwrap().postScale(sx, sy, px, py)
        return this
    }

    override fun rotate(degrees: Float, px: Float, py: Float): TransformMatrix {
        this.unwrap().postRotate(degrees, px, py)
        return this
    }

    override fun mapPoints(pts: FloatArray) {
        this.unwrap().mapPoints(pts)
    }

    override fun multiply(other: TransformMatrix): TransformMatrix {
        // preConcat applies other before this transform; other must unwrap to an Android Matrix or
        // the cast throws.
        this.unwrap().preConcat(other.unwrap() as Matrix)
        return this
    }

    override fun copy(): TransformMatrix {
        return AndroidTransformMatrix(this.unwrap())
    }

    /**
     * Inverts in place; when the matrix is singular, invert returns false and the values stay
     * unchanged.
     */
    override fun invert(): TransformMatrix = this.apply {
        val inverse = Matrix()

        if (matrix.invert(inverse))
            matrix.set(inverse)
    }

    fun inverted(): TransformMatrix {
        val inverse = Matrix()
        // A singular matrix returns this instance itself, not a copy, so changes to the result
        // also change this one.
        return if (this.unwrap().invert(inverse)) {
            AndroidTransformMatrix(inverse)
        } else
            this
    }

    override fun clone(): TransformMatrix {
        return AndroidTransformMatrix(this.unwrap())
    }

    override fun postConcat(other: TransformMatrix): TransformMatrix {
        this.unwrap().postConcat(other.unwrap() as Matrix)
        return this
    }

    override fun unwrap(): Matrix {
        return matrix
    }

    override fun toString(): String {
        //tx = translateX = get(MTRANS_X), translateY = get(MTRANS_Y)

        //0 1 2
        //3 4 5
        //6 7 8

        return String.format(
            Locale.ENGLISH,
            "AndroidMatrix{sx=%.3f, sy=%.3f, tx=%.3f, ty=%.3f, d=%.3f}",
            scaleX, scaleY, translateX, translateY, rotation
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        // Only exact AndroidTransformMatrix instances can match, and then Matrix.equals compares
        // their values.
        if (other == null || AndroidTransformMatrix::class.java != other.javaClass)
            return false

        val this_ = other as AndroidTransformMatrix
        return if (unwrap() != null) unwrap() == this_.unwrap() else this_.unwrap() == null

    }

    override fun hashCode(): Int {
        return unwrap().hashCode()
    }

    companion object {

        fun evaluator(): TypeEvaluator<TransformMatrix> {
            return TypeEvaluator { fraction, startValue, endValue ->
                //tx = translateX = get(MTRANS_X), translateY = get(MTRANS_Y)
                //0 1 2
                //3 4 5
                //6 7 8
                val sx =
                    startValue.scaleX + (endValue.scaleX - startValue.scaleX) * fraction

                val sy =
                    startValue.scaleY + (endValue.scaleY - startValue.scaleY) * fraction

                val degree =
                    startValue.rotation + (endValue.rotation - startValue.rotation) * fraction

                val tx =
                    startValue.translateX + (endValue.translateX - startValue.translateX) * fraction

                val ty =
                    startValue.translateY + (endValue.translateY - startValue.translateY) * fraction

                // Rebuilt as rotate, then scale, then translate, all about the origin and
                // post-applied, so translation is never scaled: halfway from tx 0 to 20 the shift
                // is exactly 10. Any skew is lost.
                AndroidTransformMatrix()
                    .rotate(degree, 0f, 0f)
                    .scale(sx, sy, 0f, 0f)
                    .translate(tx, ty)
            }
        }

    }

}
