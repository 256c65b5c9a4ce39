/*
 * Shows one decorator item at a time for a FastModeWidget and applies it when the confirm button
 * is tapped. bind wires the button and subscribes to the widget's decorator UI models until unbind
 * completes the detach signal. Each emission replaces the scroll view's content and the remembered
 * strategy. pickerHeight starts at a fixed dimension and is not changed here.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.layoutpicker.DecoratorUiModel
import app.layoutpicker.databinding.PickerDetailBinding
import collage.CollageScrap
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDimens
import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.subscribeUntil
import he.ItemState
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import k8.FastModeWidget
import k8.ItemViewFactoryResolver
import k8.LayoutItem
import com.jakewharton.rxrelay2.BehaviorRelay
import com.garviria.widget.picker.PickerView

class StrategySettingsPickerView : ConstraintLayout, PickerView {
    private var widget: FastModeWidget? = null

    private val factory: ItemViewFactoryResolver

    private var currentStrategy: LayoutItem? = null

    private var binding: PickerDetailBinding

    private val detachSignal = CompletableSubject.create()
    private val pickerHeightRelay: BehaviorRelay<Int>
    override val pickerHeight: Observable<Int>
        get() = pickerHeightRelay

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        binding =
            PickerDetailBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            )

        // BehaviorRelay replays its latest value, so anyone who subscribes to pickerHeight gets
        // the dimension at once.
        pickerHeightRelay = BehaviorRelay.createDefault(
            resources.getDimensionPixelSize(
                LayoutPickerDimens.PICKER_HEIGHT
            )
        )

        factory = ServiceLocator.get(ItemViewFactoryResolver::class.java)
    }

    override fun unbind() {
        widget = null
        // Completing the signal ends the decorator subscription that bind started.
        detachSignal.onComplete()
    }

    override fun onAttach() {
    }

    override fun bind(widget: CollageScrap) {
        // Any other CollageScrap type makes this cast throw ClassCastException.
        val fastModeWidget = widget as FastModeWidget

        this.widget = fastModeWidget

        // Apply the currently shown strategy, if any
        binding.confirmButton.setOnClickListener {
            // currentStrategy is read when the button is clicked, so the latest resolved item is
            // applied, and a tap before any item has resolved does nothing.
            currentStrategy?.let { fastModeWidget.bindItem(it.state) }
        }

        fastModeWidget.getDecoratorUiModels()
            .subscribeUntil(detachSignal) { decoratorUiModel: DecoratorUiModel ->
                binding.scrollView.removeAllViews()
                // The old views are removed first, so if resolveItem returns null the scroll view
                // stays empty while currentStrategy keeps the previous item.
                factory.resolveItem(
                    ItemState.Decorator(decoratorUiModel)
                )?.let {
                    currentStrategy = it
                    binding.scrollView.addView(it.createView(context))
                }
            }
    }
}
