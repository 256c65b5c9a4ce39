/*
 * Tilts a view by animating its absolute rotation to 15 degrees and then back to 0, and runs the
 * optional callback once the return finishes. Both interpolators live in the singleton and are
 * reused by every call.
 */
package app.animation2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.click.AnimatorEndListener

object RotationAnimator {

    private val decelerateInterpolator = DecelerateInterpolator()
    private val resetInterpolator = RotationResetInterpolator()

    @JvmStatic
    fun rotateWithCallback(view: View, callback: (() -> Unit)? = null) {

        val rotationNudge = ObjectAnimator.ofFloat(view, "rotation", 15f)
        rotationNudge.duration = QUICK_DURATION
        rotationNudge.interpolator = decelerateInterpolator

        val rotationReset = ObjectAnimator.ofFloat(view, "rotation", 0f)
        // Delaying this by exactly the nudge's length makes playTogether act as a sequence: the
        // tilt runs from 0 to 100 ms and the return from 100 to 700 ms.
        rotationReset.startDelay = QUICK_DURATION
        rotationReset.duration = SLOW_DURATION
        rotationReset.interpolator = resetInterpolator
        rotationReset.addListener(object : AnimatorEndListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                if (callback != null) {
                    callback.invoke()
                }

            }
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(rotationNudge, rotationReset)
        animatorSet.start()

    }

    private const val QUICK_DURATION: Long = 100
    private const val SLOW_DURATION: Long = 600

}
