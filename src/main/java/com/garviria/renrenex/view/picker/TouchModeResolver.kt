/*
 * Maps editor presentables to a DrasaLorMode. Two small adapters let plain Kotlin functions be
 * passed where RxJava expects a Consumer or Predicate.
 */
package com.garviria.renrenex.view.picker

import collage.CollageScrap
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import com.garviria.renrenex.editor.layoutpicker.domain.TabPickerContainer
import com.garviria.renrenex.editor.pickers.BackgroundPicker
import com.garviria.renrenex.editor.pickers.BorderColorPresenter
import com.garviria.renrenex.editor.pickers.PickerEvents
import com.garviria.renrenex.pickers.animation.AnimationPickerViewModel
import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import qa.DrasaLorMode

/**
 * When a widget's presenter is shown, determine what to enable/disable.
 *
 * @receiver the presentable
 * @return the touch mode for the presentable
 */
fun CollageScrap.resolveTouchMode(): DrasaLorMode {
   // Branches are checked in order, so an object matching several types takes the first match. For
   // example, one that is both a TextPickerViewModel and a PickerEvents gets TOUCHABLE_CANVAS, and
   // unlisted types get the same mode.
   return when (this) {

      is TabPickerContainer, // Layout Picker
      is TextPickerViewModel,
      is LayerAdjustmentPresenter -> DrasaLorMode.TOUCHABLE_CANVAS

      is BorderColorPresenter,
      is AnimationPickerViewModel,
      is PickerEvents -> DrasaLorMode.DISMISS_ON_TOUCH

      is BackgroundPicker -> DrasaLorMode.OVERLAY_VIEW

      else -> DrasaLorMode.TOUCHABLE_CANVAS
   }
}

/**
 * Forwards each item unchanged to the wrapped function, so it can be used where RxJava expects a
 * Consumer.
 */
internal class FunctionConsumer(private val function: (Any) -> Unit) : Consumer<Any> {

   override fun accept(t: Any) {
      function.invoke(t)
   }
}

/**
 * Returns the wrapped function's boolean as the RxJava Predicate result for each item.
 */
internal class FunctionPredicate(private val function: (Any) -> Boolean) : Predicate<Any> {

   override fun test(t: Any): Boolean {
      return function.invoke(t)
   }
}
