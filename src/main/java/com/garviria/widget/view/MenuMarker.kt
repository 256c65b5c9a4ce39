/*
 * Binds a SeekBar to typed values through a Range that converts between integer progress and
 * values. setValue pushes a value onto the bar, and each user drag goes through normalizeValue
 * before it reaches the listener. A subclass supplies the Range and the normalization rule.
 */
package com.garviria.widget.view

import android.widget.SeekBar

abstract class MenuMarker<T, out R : MenuMarker.Range<T>>(seekBarView: SeekBar) {

    fun interface OnValueChangedListener<T> {
        fun onValueChanged(value: T)
    }

    protected abstract fun normalizeValue(value: T): T

    abstract val range: R

    /**
     * Setting the value and the corresponding menu bar progress
     *
     * @param value the value to show on the menu bar
     */
    fun setValue(value: T) {
        val progress = range.progressFor(value)
        // Max and min are updated before progress is assigned, so the progress is not clamped to a
        // stale range.
        if (seekBar.max != range.maxProgress) {
            seekBar.max = range.maxProgress
        }
        if (seekBar.min != range.minProgress) {
            seekBar.min = range.minProgress
        }
        seekBar.progress = progress
    }

    protected fun performHapticFeedback() {
        haptics.triggerHaptic(seekBar)
    }

    private val seekBar: SeekBar = seekBarView

    protected val haptics: HapticThrottle = HapticThrottle()

    var listener: OnValueChangedListener<T>? = null

    init {
        seekBarView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A progress that the Range can't map is dropped, and changes not made by the user
                // never reach the listener.
                val value = range.valueFor(progress) ?: return
                if (fromUser) {
                    val normalizedValue = normalizeValue(value)
                    // if the value was normalized, then set it again
                    if (normalizedValue != value) {
                        // Setting progress here runs onProgressChanged again with fromUser false,
                        // so the listener hears the normalized value only once.
                        seekBar?.progress = range.progressFor(normalizedValue)
                    }
                    listener?.onValueChanged(normalizedValue)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    companion object {}

    abstract class Range<T>(
        val minValue: T,
        val defaultValue: T,
        val maxValue: T,
        val minProgress: Int = 0,
        val defaultProgress: Int = 50,
        val maxProgress: Int = 100
    ) {
        abstract fun valueFor(progress: Int): T?
        abstract fun progressFor(value: T): Int
    }
}
