/*
 * Wrapper view that inflates the standalone background picker layout, embeds a
 * BackgroundPickerView, and links it to a BackgroundPicker scrap while attached. attach casts the
 * scrap, points the apply button at the picker's refreshSubject, binds the inner view, and resizes
 * the container from heightSubject until detach completes detachSignal. confirm and
 * getAdjustButtonClickedSignal forward to the attached picker's subjects.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import collage.CollageScrap
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.pickers.BackgroundPicker
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import com.garviria.widget.picker.PickerView

class StandaloneBackgroundPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PickerView {
    /**
     * Completed by detach to end the height subscription made in attach. A CompletableSubject
     * stays completed once done, so it is never reset for a later attach.
     */
    private val detachSignal = CompletableSubject.create()

    private val baseHeight = resources.getDimensionPixelSize(LayoutPickerDimens.base_height)
    private val extraHeight = resources.getDimensionPixelSize(LayoutPickerDimens.extra_height)
    /**
     * Holds base plus extra height, e.g. 100 px + 40 px = 140 px. attach applies this to the
     * container, and observeHeight exposes it.
     */
    private val heightSubject = ValueSubject(baseHeight + extraHeight)

    private var pickerWidget: BackgroundPicker? = null

    private val btn_apply by lazy { findViewById<AppCompatImageView>(LayoutPickerIds.btn_apply) }
    private val child_view_container by lazy { findViewById<ConstraintLayout>(LayoutPickerIds.child_view_container) }
    private val containerLayout by lazy { findViewById<ViewGroup>(LayoutPickerIds.container_layout) }

    private var pickerView: BackgroundPickerView

    init {
        inflate(context, LayoutPickerLayouts.standalone_background_picker, this)

        // The inner picker reuses this view's attrs and style. The lazy child_view_container
        // lookup runs here, so it relies on inflate above having created that container.
        pickerView = BackgroundPickerView(context, attrs, defStyleAttr)
        child_view_container.addView(pickerView)
    }

    override fun detach() {
        pickerWidget = null
        detachSignal.onComplete()
    }

    override fun attach(widget: CollageScrap) {
        // The cast throws ClassCastException for any scrap that is not a BackgroundPicker.
        pickerWidget = (widget as BackgroundPicker).apply {
            btn_apply.setOnClickListener { onApplyClicked(it) }
            pickerView.bind(widget)
        }

        heightSubject
            .subscribeWhile(detachSignal) { newHeight ->
                containerLayout.apply {
                    layoutParams.height = newHeight
                    requestLayout()
                }
            }
    }

    fun confirm() {
        // Does nothing when no picker is attached.
        pickerWidget?.doneSubject?.onSuccess(Unit)
    }

    override fun observeHeight(): Observable<Int> = heightSubject.asObservable()

    fun getAdjustButtonClickedSignal(): PublishSubject<Unit> {
        // Throws NullPointerException before attach or after detach, because pickerWidget is null
        // at those times.
        return pickerWidget!!.showColorsSubject
    }

    private fun onApplyClicked(view: View) {
        pickerWidget?.refreshSubject?.onNext(Unit)
    }
}
