/*
 * Shows save progress with two stacked animated groups. Below 1, the bottom group is visible and
 * its animation is scrubbed to the progress. At 1, the top group takes over, the bottom animation
 * rewinds to 0 and the top animation plays.
 */
package com.garviria.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import binding.DualLottieBinding
import res.R

class SaveProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val binding = DualLottieBinding.inflate(LayoutInflater.from(context), this, true)

    private fun setSavedViewGroupVisible(isVisible: Boolean) {
        binding.topContainer.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    private fun setSavingViewGroupVisible(isVisible: Boolean) {
        binding.bottomContainer.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    fun setProgress(progress: Float) {
        // Out-of-range input is clamped, so -0.2 shows as 0 and 1.5 counts as complete.
        val clampedProgress = progress.coerceIn(0F, 1F)
        if (clampedProgress < 1F) {
            setSavingViewGroupVisible(true)
            setSavedViewGroupVisible(false)
            binding.bottomAnimation.progress = clampedProgress
        } else {
            setSavingViewGroupVisible(false)
            setSavedViewGroupVisible(true)
            binding.bottomAnimation.progress = 0F
            // Repeated calls at 1 don't restart a top animation that is already running.
            if (!binding.topAnimation.isAnimating) {
                binding.topAnimation.playAnimation()
            }
        }
    }

    fun setSavedFormatText(formatText: String?) {
        // Null gives the plain saved string; otherwise formatText fills the format string.
        val text = if (formatText == null) {
            resources.getString(R.string.save_progress_saved)
        } else {
            resources.getString(R.string.save_progress_saved_format, formatText)
        }
        binding.topLabel.text = text
    }
}
