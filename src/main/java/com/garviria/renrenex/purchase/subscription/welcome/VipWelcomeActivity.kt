/*
 * Shows a welcome screen whose every exit path ends in a fade-out. The close button, the
 * call-to-action button and the root layout all call finish(), which is overridden to fade the
 * layout out first. Only when that fade ends is the real finish() run. Tapping the animation view
 * replays its animation.
 */
package com.garviria.renrenex.purchase.subscription.welcome

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import app.purchase.binding.PurchaseDialogBinding

class VipWelcomeActivity : AppCompatActivity() {

    private lateinit var binding: PurchaseDialogBinding
    /**
     * Set by the first fadeOutAndFinish call and never reset, so later finish calls cannot start a
     * second fade while one is running.
     */
    private var exiting = false

    private fun setupClickListeners() {
        val clickListener = View.OnClickListener(::closeActivity)
        listOf(
            binding.closeButton,
            binding.ctaButton,
            binding.layout,
        ).forEach { it.setOnClickListener(clickListener) }

        binding.animationView.setOnClickListener(::replayAnimation)
    }

    private fun closeActivity(v: View) {
        finish()
    }

    private fun replayAnimation(v: View) {
        // A tap during playback is ignored. Rewinding to frame 0 makes each replay start from the
        // beginning rather than from where the last one stopped.
        if (binding.animationView.isAnimating) return
        binding.animationView.frame = 0
        binding.animationView.playAnimation()
    }

    private fun fadeOutAndFinish() {
        // Hide the VIP badge before fading out.
        binding.vipBadge.isInvisible = true

        // The badge is hidden above this guard, so every finish call hides it, including repeated
        // ones.
        if (exiting) return
        exiting = true

        val fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) = Unit

            override fun onAnimationEnd(animation: Animation) {
                // This must call super explicitly. Calling finish() here would re-enter
                // fadeOutAndFinish, which returns at once because exiting is true, so the activity
                // would never close.
                super@VipWelcomeActivity.finish()

                // Disable default animations. Let this activity fade out instead.
                overridePendingTransition(0, 0)
            }

            override fun onAnimationStart(animation: Animation) = Unit
        })
        binding.layout.startAnimation(fadeOutAnimation)
    }

    /**
     * The click listeners and any other caller of finish() all get the fade instead of an
     * immediate close.
     */
    override fun finish() {
        fadeOutAndFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PurchaseDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupClickListeners()
    }
}
