package com.garviria.coloreditor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import ui.color.colorOf
import databinding.LayoutHsvSeekBarsBinding

class HsvSeekBars @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: LayoutHsvSeekBarsBinding
    private var listener: ColorListener? = null
    var currentColor: Int = -1
        private set

    private val internalListener = HsvSeekBarsListener(this)

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        binding = LayoutHsvSeekBarsBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

        bindListeners()
    }

    private fun bindListeners() {
        // init with color black
        updateColor(Color.BLACK, tryToKeepHue = false)

        // All three bars share one listener, attached only after the initial colour is set.
        binding.hueSeekBar.colorChangeListener = internalListener
        binding.saturationSeekBar.colorChangeListener = internalListener
        binding.valueSeekBar.colorChangeListener = internalListener
    }

    /**
     * Update the three seek bars' color.
     *
     * @param color hue-sat-val colors will be derived from this.
     * @param tryToKeepHue When true, the hue bar is only updated if the color is colorful.
     */
    fun updateColor(@ColorInt color: Int, tryToKeepHue: Boolean = true) {
        // Setting a bar's color never calls its colorChangeListener, so this does not echo back to
        // the listener.
        if (!tryToKeepHue || color.colorOf().isColorful()) {
            binding.hueSeekBar.color = color
        }

        binding.saturationSeekBar.color = color
        binding.valueSeekBar.color = color
        currentColor = color
    }

    /**
     * @param hsv it's an array with hsv format. h: 0~360, sat: 0~1, val: 0~1
     */
    fun setReferenceHsv(hsv: FloatArray) {
        // Each bar converts the hue from degrees to 0..1 itself.
        binding.hueSeekBar.setReferenceHsv(hsv)
        binding.saturationSeekBar.setReferenceHsv(hsv)
        binding.valueSeekBar.setReferenceHsv(hsv)
    }

    fun setColorChangeListener(listener: ColorListener) {
        this.listener = listener
    }

    fun interface ColorListener {
        fun onColorChanged(@ColorInt color: Int)
    }

    /**
     * A change on one bar moves the same component on the other two bars (so their gradients
     * follow), then the new colour becomes the current one and goes to the listener.
     */
    private class HsvSeekBarsListener(private val bars: HsvSeekBars) : HsvSeekBar.ValueChangeListener {
        override fun onValueChanged(view: HsvSeekBar, type: Int, value: Float, newColor: Int) {
            val binding = bars.binding
            listOf(binding.hueSeekBar, binding.saturationSeekBar, binding.valueSeekBar)
                .filter { it !== view }
                .forEach { bar ->
                    when (type) {
                        HsvSeekBar.TYPE_HUE -> bar.referenceHue = value
                        HsvSeekBar.TYPE_SAT -> bar.referenceSaturation = value
                        HsvSeekBar.TYPE_VAL -> bar.referenceValue = value
                    }
                }
            bars.currentColor = newColor
            bars.listener?.onColorChanged(newColor)
        }
    }
}
