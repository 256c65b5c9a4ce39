/*
 * Builds the text-style settings panel: bind wires a TextStylePresenter to the inflated views in
 * both directions. Clicks, slider moves and the switch push values into the presenter, and
 * subscriptions on its streams set enabled, selected and checked states. Every subscription takes
 * detachSignal, which complete() ends.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import collage.CollageScrap
import cta.style.ButtonStyle
import cta.style.applyStyle
import com.garviria.widget.picker.PickerView
import textpicker.binding.TextPickerSettingsBinding
import com.garviria.renrenex.textpicker.widget.TextStylePresenter
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.observeMainMaybe
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeOnceUntil
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.subscribeWhile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.CompletableSubject

internal class MorePickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
  PickerView {

  /**
   * End signal for every subscription made in bind; only complete() finishes it.
   */
  private val detachSignal = CompletableSubject.create()
  /**
   * Seeded with the ps_cms_info_height pixel size; nothing here pushes another value.
   */
  private var dimensionSubject = ValueSubject(resources.getDimensionPixelSize(R.dimen.ps_cms_info_height))
  /**
   * Stays a no-op until bind, since init sets the switch listener before any presenter exists.
   */
  private var checkedListener: (Boolean) -> Unit = NoOpToggleListener
  /**
   * Declared above init so the binding exists when bindSwitchListener runs.
   */
  private val binding: TextPickerSettingsBinding = TextPickerSettingsBinding.inflate(LayoutInflater.from(context), this, true)
  private lateinit var widget: TextStylePresenter

  init {
    bindSwitchListener()
  }

  fun complete() {
    detachSignal.onComplete()
  }

  override val dimensionChanges: Observable<Int>
    get() = dimensionSubject.asObservable()

  override fun unbind() {
  }

  override fun bind(widget: CollageScrap) {
    // Throws ClassCastException unless the scrap is a TextStylePresenter.
    this.widget = widget as TextStylePresenter
    checkedListener = WidgetToggleBinding(widget)

    // The alignment subscription below marks the clicked icon as selected.
    binding.iconThree.setOnClickListener { widget.alignment.accept("right") }
    binding.iconOne.setOnClickListener { widget.alignment.accept("center") }
    binding.iconTwo.setOnClickListener { widget.alignment.accept("left") }

    binding.secondaryButton.setOnClickListener { widget.confirmSubject.onSuccess(Unit) }
    binding.primaryButton.setOnClickListener { widget.dismissSubject.onSuccess(Unit) }

    // SliderSnapInterceptor turns any value within 0.1 of zero, such as 0.07, into 0.
    binding.sliderOne.setRange(1F, -1F)
    binding.sliderOne.setOnValueChanged(WidgetFloatBinding(widget))
    binding.sliderOne.setSliderValueInterceptor(SliderSnapInterceptor())

    binding.sliderTwo.setRange(1F, -0.15F)
    binding.sliderTwo.setOnValueChanged(WidgetOpacityBinding(widget))
    binding.sliderTwo.setSliderValueInterceptor(SnapSliderListener())

    widget.straightRelay
      .asObservable()
      .observeMainObservable()
      .distinctUntilChanged()
      .subscribeWhile(detachSignal) { enabled ->
        binding.iconThree.isEnabled = enabled
        binding.iconOne.isEnabled = enabled
        binding.iconTwo.isEnabled = enabled
      }

    // A changed isChecked fires the switch listener, which writes the value back to
    // outlineEnabled; distinctUntilChanged drops that repeat.
    widget.outlineEnabled
      .distinctUntilChanged()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeWhile(detachSignal) { enabled ->
        binding.switchToggle.isChecked = enabled
      }

    // Any string other than left, center or right clears all three icons.
    widget.alignment
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeWhile(detachSignal) { alignment ->
        binding.iconTwo.isSelected = alignment == "left"
        binding.iconOne.isSelected = alignment == "center"
        binding.iconThree.isSelected = alignment == "right"
      }

    // Only the first value seeds the slider, so values the slider feeds back through
    // WidgetFloatBinding never reset it.
    widget.bending
      .firstElement()
      .observeMainMaybe()
      .subscribeOnceUntil(detachSignal) { binding.sliderOne.setValue(it) }

    widget.kerning
      .firstElement()
      .observeMainMaybe()
      .subscribeOnceUntil(detachSignal) { binding.sliderTwo.setValue(it) }

    // With no text, both buttons are disabled and styled CommonDisabled.
    widget.hasText
      .subscribeWhile(detachSignal) { hasText ->
        val buttonStyle = if (hasText) {
          ButtonStyle.Common
        } else {
          ButtonStyle.CommonDisabled
        }
        binding.secondaryButton.isEnabled = hasText
        binding.primaryButton.isEnabled = hasText
        binding.secondaryButton.ctaButton.applyStyle(buttonStyle)
        binding.primaryButton.ctaButton.applyStyle(buttonStyle)
      }
  }

  /**
   * The lambda reads checkedListener on each change, so the listener that bind assigns takes
   * effect.
   */
  private fun bindSwitchListener() {
    binding.switchToggle.setOnCheckedChangeListener { _, isChecked ->
      checkedListener(isChecked)
    }
  }
}
