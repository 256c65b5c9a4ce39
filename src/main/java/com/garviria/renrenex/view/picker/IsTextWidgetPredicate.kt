/*
 * RxJava predicate that accepts any object which is a TextPickerViewModel, subclasses included.
 */
package com.garviria.renrenex.view.picker

import com.garviria.renrenex.textpicker.widget.TextPickerViewModel
import io.reactivex.functions.Predicate

object IsTextWidgetPredicate : Predicate<Any> {
    override fun test(it: Any): Boolean = it is TextPickerViewModel
}
