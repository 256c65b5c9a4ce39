/*
 * A debug picker panel that forwards its buttons, seek bars and HSV color control into the
 * PickerEvents streams of the scrap it is bound to. bind casts the scrap, installs the listeners
 * and seeds the color control from currentMode. The seek bar subscriptions last until release
 * completes destroySignal. The panel's height comes from a fixed dimension and is exposed through
 * observeHeight.
 */
package com.garviria.renrenex.view.picker

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ViewDebugPickerBinding
import collage.CollageScrap
import com.garviria.coloreditor.HsvSeekBars
import com.garviria.renrenex.editor.pickers.PickerEvents
import com.garviria.renrenex.google_beta.R
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.bind
import com.jakewharton.rxbinding2.widget.RxSeekBar
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import com.garviria.widget.picker.PickerView
import ui.color.ArgbColor

class DebugPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), PickerView {

    /**
     * Set only by bind; a click or change before that cannot reach a widget because listeners
     * are installed there.
     */
    private lateinit var debugPickerWidget: PickerEvents
    /**
     * Completed by release(); ends every seek bar subscription made in bindWidget.
     */
    private val destroySignal = CompletableSubject.create()

    /**
     * Inflated with attachToParent true, so the child views are in this layout as soon as this
     * field initializes during construction.
     */
    private val binding = ViewDebugPickerBinding.inflate(
        LayoutInflater.from(context),
        this,
        true)

    private fun bindWidget(widget: PickerEvents) {
        binding.buttonStructure.setOnClickListener {
            widget.openRequests.onNext(Unit)
        }

        binding.button1.setOnClickListener {
            widget.modeTwoTaps.onNext(Unit)
        }

        binding.button2.setOnClickListener {
            widget.modeZeroTaps.onNext(Unit)
        }

        binding.button3.setOnClickListener {
            widget.modeOneTaps.onNext(Unit)
        }

        binding.btnApply.setOnClickListener {
            widget.closeEvents.onNext(Unit)
        }

        // Each seek bar feeds one stream and mirrors its value as text in a paired label, e.g.
        // seekBar4 feeds rateValues and shows its value in alphaValue.
        RxSeekBar.userChanges(binding.seekBar1).bind(destroySignal) {
            widget.stepValues.onNext(it)
            binding.densityValue.text = it.toString()
        }
        RxSeekBar.userChanges(binding.seekBar2).bind(destroySignal) {
            widget.levelValues.onNext(it)
            binding.speedValue.text = it.toString()
        }
        RxSeekBar.userChanges(binding.seekBar4).bind(destroySignal) {
            widget.rateValues.onNext(it)
            binding.alphaValue.text = it.toString()
        }

        // Each color change goes to currentMode as an ARGB Int and shows as hex text in rgbValue.
        binding.hsvSeekBars.setColorChangeListener(
            object : HsvSeekBars.ColorListener {
                override fun onColorChanged(color: Int) {
                    widget.currentMode.onNext(color)
                    binding.rgbValue.text = ArgbColor(color).toHexString()
                }

            }
        )
    }

    override fun release() {
        destroySignal.onComplete()
    }

    /**
     * Read from resources at construction and never updated in this class, so observeHeight
     * reports a single value.
     */
    private val heightState = ValueSubject(resources.getDimensionPixelSize(R.dimen.picker_debug_picker_height))

    override fun observeHeight(): Observable<Int> = heightState.asObservable()

    override fun bind(widget: CollageScrap) {
        // Throws ClassCastException if the scrap does not implement PickerEvents.
        debugPickerWidget = widget as PickerEvents
        bindWidget(debugPickerWidget)
        // Falls back to white when currentMode holds no value yet.
        binding.hsvSeekBars.updateColor(debugPickerWidget.currentMode.value ?: Color.WHITE)
    }

    /**
     * Nothing is cleared on reset; the streams and labels keep their current state.
     */
    override fun reset() {}
}
