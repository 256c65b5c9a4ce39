/*
 * A LinearLayout that inflates a progress bar and title text into itself and shows one value on
 * both, the text as a percentage, e.g. 42 as "42%".
 */
package com.garviria.widget.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import binding.TextProgressBinding

/**
 * 横向 progress dialog
 */
class HorizontalProgressDialog : LinearLayout {

  private val binding = TextProgressBinding.inflate(LayoutInflater.from(context), this, true)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  private fun updateProgress(progress: Int) {
    binding.progress.progress = progress
    val progressText = String.format("%d%%", progress)
    binding.titleText.text = progressText
  }

  fun setProgress(progress: Int) {
    // View.post queues the update on the UI thread, so callers on other threads can use this.
    post {
      updateProgress(progress)
    }
  }
}
