package com.garviria.widget.picker

import androidx.constraintlayout.widget.ConstraintSet
import collage.CollageScrap
import io.reactivex.Observable

/**
 * A view shown in the editor's picker area. The editor binds it to the picker's widget, tells it
 * when it is shown and dismissed, and follows its height through [observeUpdates]. Every member
 * has a default, so a picker view overrides only what it uses.
 */
interface PickerView {

    /** The view itself, as a picker. */
    val view: PickerView
        get() = this

    fun bind(widget: CollageScrap) {}

    fun bindWidget(widget: CollageScrap) = bind(widget)

    fun unbind() {}

    fun attach(widget: CollageScrap) = bind(widget)

    fun detach() = unbind()

    fun reset() {}

    fun release() {}

    fun onShow() {}

    fun onShown() {}

    fun onDismiss() {}

    fun onAttach() {}

    fun clearChildren() {}

    fun dispatchBack() {}

    fun applyConstraints(set: ConstraintSet) {}

    /** Height changes of the picker, in pixels. */
    fun observeHeight(): Observable<Int> = Observable.empty()

    val pickerHeight: Observable<Int>
        get() = Observable.empty()

    val dimensionChanges: Observable<Int>
        get() = Observable.empty()

    fun observePosition(): Observable<Int> = Observable.empty()

    /**
     * Every height the picker reports, whichever of the height streams it fills.
     */
    fun observeUpdates(): Observable<Int> =
        Observable.merge(observeHeight(), pickerHeight, dimensionChanges, observePosition())
}
