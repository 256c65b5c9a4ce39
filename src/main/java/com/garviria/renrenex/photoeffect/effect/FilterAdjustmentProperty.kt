/*
 * Lets an Int property on ComboEffectFilterFactory be delegated to a stored adjustment value, so
 * that assigning it drives a filter instead of only saving the number. Reads return the stored
 * value. Writes go through applyValue, which runs the given action and marks the filter chain
 * dirty inside the factory's synchronizedUpdate.
 */
package com.garviria.renrenex.photoeffect.effect

import crop.Effect
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FilterAdjustmentProperty(
    private val name: String,
    initialValue: Int,
    private val range: ClosedRange<Int>,
    private val filterAdjustmentAction: (Int) -> Unit,
) : ReadWriteProperty<ComboEffectFilterFactory, Int> {

  /**
   * Builds the property from the [Effect]'s id, default value and slider range.
   */
  constructor(
      effect: Effect,
      filterAdjustmentAction: (Int) -> Unit
  ) : this(
      effect.id,
      effect.defaultIntensity,
      effect.intensityRange,
      filterAdjustmentAction
  )

  private var value = initialValue

  override fun getValue(
      thisRef: ComboEffectFilterFactory,
      property: KProperty<*>
  ): Int = value


  override fun setValue(
      thisRef: ComboEffectFilterFactory,
      property: KProperty<*>,
      value: Int
  ) = applyValue(thisRef, property, value)

  private fun applyValue(
      thisRef: ComboEffectFilterFactory,
      property: KProperty<*>,
      newValue: Int
  ) {
    // Equality is checked before the range, so writing the current value returns early without any
    // range check.
    if (newValue == value) {
      return
    } else if (newValue !in range) {
      // require(false) always throws IllegalArgumentException, so an out-of-range value never
      // reaches the action.
      require(false) { "$name should be in range -100~100" }
    }

    thisRef.synchronizedUpdate {
      filterAdjustmentAction(newValue)
      thisRef.markFilterChainDirty()
      value = newValue
    }
  }
}
