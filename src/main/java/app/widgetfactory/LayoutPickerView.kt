/*
 * Shows a layout picker made of two option lists and two sliders, and keeps it in step with a
 * LayoutPickerModel. bindWidget casts the widget to that model, stores it and subscribes to its
 * streams. Option lists, canvas sizes and selections feed the two Epoxy controllers, slider
 * changes flow back into the model as border size and roundness, and drag states choose which list
 * is visible. listA is the horizontal list of suggested options and listB is the grid of full
 * options. All those subscriptions end when release completes destroySignal, and release also
 * drops the model so option taps stop reaching it.
 */
package app.widgetfactory

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layoutpicker.databinding.PickerOptionsBinding
import com.bumptech.glide.Glide
import com.garviria.common.CBSize
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.layoutpicker.R
import com.garviria.renrenex.editor.layoutpicker.domain.TorviVexOption
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.view.grid.HorizontalGridEpoxyController
import com.garviria.renrenex.editor.layoutpicker.view.grid.VerticalGridEpoxyController
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.fadeIn
import com.garviria.util.android.ext.fadeOut
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.widget.view.dragbar.DragState
import collage.CollageScrap
import ui.fade.crossFade
import progress.LayoutPickerSubView
import ui.GridSpacingItemDecoration
import ui.LinearSpacingItemDecoration
import com.jakewharton.rxbinding2.widget.RxSeekBar
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.CompletableSubject
import kotlin.math.abs

/**
 * Lint is silenced because the touch listener in init consumes events without calling
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class LayoutPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), LayoutPickerSubView {

    /**
     * Inflates the options layout and attaches it directly under this view.
     */
    private val binding = PickerOptionsBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )
    /**
     * Item size in pixels, passed to both controllers on every data update; it is lazy, so
     * resources are first read when data arrives.
     */
    private val defaultHorizontalGridSize by lazy {
        CBSize(
            resources.getDimensionPixelSize(R.dimen.layout_picker_grid_width),
            resources.getDimensionPixelSize(R.dimen.layout_picker_grid_height),
        )
    }
    /**
     * Drives listA: option taps go to selectSuggestedOption and the extra button goes to
     * onMoreGridsButtonClicked. Taps before bindWidget or after release find no model and do
     * nothing.
     */
    private val halfPickerEpoxyController by lazy {
        HorizontalGridEpoxyController(
            resources = resources,
            requestManager = Glide.with(this),
            onOptionClicked = { layoutPicker?.selectSuggestedOption(it) },
            onMoreGridsButtonClicked = ::onMoreGridsButtonClicked
        )
    }
    /**
     * Drives the listB grid: taps select from the full option set, and this controller takes no
     * more-grids callback.
     */
    private val fullPickerEpoxyController by lazy {
        VerticalGridEpoxyController(
            requestManager = Glide.with(this),
            resources = resources,
            onOptionClicked = { layoutPicker?.selectFullOption(it) }
        )
    }
    /**
     * Completed in release to end every subscribeUntil chain made in bindWidget.
     */
    private val destroySignal = CompletableSubject.create()
    private val eventSender by ServiceLocator.lazyGet<AnalyticsEvents>()
    private var layoutPicker: LayoutPickerModel? = null

    /**
     * Only forwards the state to the model; the lists change when the model emits on dragStates
     * and applyDragBarState handles the emission.
     */
    override var dragBarState: DragState = DragState.Collapsed
        set(value) {
            field = value
            layoutPicker?.setDragState(value)
        }

    init {
        // Consume all touch events on the seek bar layout
        binding.sliderPanel.setOnTouchListener { _, _ -> true }
        // Both lists get their layout manager and adapter at construction, so the lazy controllers
        // are built here, before any model is bound.
        setupHalfPicker()
        setupFullPicker()
    }

    /**
     * Collapsed and Expanded switch visibility at once and scroll the newly shown list to the
     * model's index, Rest and FullPicker fade instead, and Moving blends the two lists by its
     * percent. The slider panel is visible only alongside listA.
     */
    private fun applyDragBarState(state: DragState) {
        with(binding) {
            when (state) {
                DragState.Collapsed -> {
                    sliderPanel.isVisible = true
                    listB.isVisible = false
                    listA.isVisible = true

                    // Returns before scrolling if no model is bound or the model has no index.
                    val targetPosition = layoutPicker?.suggestedOptionIndex() ?: return
                    jumpThenSmoothScrollToPosition(listA, targetPosition)
                }

                DragState.Expanded -> {
                    sliderPanel.isVisible = false
                    listB.isVisible = true
                    listA.isVisible = false

                    // Holds the full-option index that the grid scrolls to.
                    val tap = layoutPicker?.fullOptionIndex() ?: return
                    jumpThenSmoothScrollToPosition(listB, tap)
                }

                DragState.Rest -> {
                    sliderPanel.isVisible = true
                    listB.fadeOut()
                    listA.fadeIn()
                }

                DragState.FullPicker -> {
                    sliderPanel.isVisible = false
                    listA.fadeOut()
                    listB.fadeIn()
                }

                // Dismissed leaves every view as it is.
                DragState.Dismissed -> Unit
                is DragState.Moving -> crossFade(listA, listB, state.percent)
            }
        }
    }

    private fun onMoreGridsButtonClicked() {
        // The analytics event is sent even when no model is bound.
        eventSender.tapTorviVexMoreOption()
        layoutPicker?.tap()
    }

    private fun updateFullPicker(
        torviVexOptions: List<TorviVexOption>,
        canvasSize: CanvasSize,
        selectedOption: TorviVexOption?
    ) {
        // An empty list is ignored, so the controller keeps its previous data.
        if (torviVexOptions.isEmpty()) return
        // indexOf returns -1 when selectedOption is null or not in the list, and that -1 is passed
        // to the controller unchanged.
        val index = torviVexOptions.indexOf(selectedOption)
        fullPickerEpoxyController.setData(
            torviVexOptions,
            canvasSize,
            defaultHorizontalGridSize,
            index
        )
    }

    private fun updateHalfPicker(
        torviVexOptions: List<TorviVexOption>,
        canvasSize: CanvasSize,
        selectedOption: TorviVexOption?
    ) {
        if (torviVexOptions.isEmpty()) return
        val index = torviVexOptions.indexOf(selectedOption)
        halfPickerEpoxyController.setData(
            torviVexOptions,
            canvasSize,
            defaultHorizontalGridSize,
            index
        )
        // Unlike the grid, listA scrolls to the selection on every emission; the grid scrolls only
        // when it becomes Expanded.
        jumpThenSmoothScrollToPosition(binding.listA, index)
    }

    private fun setupFullPicker() {
        // The same column count feeds both the GridLayoutManager and the spacing decoration, so
        // the gaps line up with the columns.
        val gridColumns = VerticalGridEpoxyController.COLUMN_COUNT
        val margin =
            VerticalGridEpoxyController.ITEM_PADDING
        binding.listB.apply {
            layoutManager = GridLayoutManager(context, gridColumns)
            adapter = fullPickerEpoxyController.adapter
            addItemDecoration(
                GridSpacingItemDecoration(
                    gridColumns,
                    margin,
                    false
                )
            )
        }
    }

    private fun setupHalfPicker() {
        binding.listA.apply {
            // Horizontal and not reversed, so position 0 sits at the start edge.
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = halfPickerEpoxyController.adapter
            addItemDecoration(
                LinearSpacingItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.layout_picker_half_grid_margin),
                    0
                )
            )
        }
    }

    override fun release() {
        layoutPicker = null
        destroySignal.onComplete()
    }


    override fun bindWidget(widget: CollageScrap) {
        // A CollageScrap that is not a LayoutPickerModel throws ClassCastException here.
        val picker = widget as LayoutPickerModel
        layoutPicker = picker

        val scaleProgress = RxSeekBar.changes(binding.sliderA).share()
        val roundnessProgress = RxSeekBar.changes(binding.sliderB).share()

        // Border size is shown at a scale of 1000: a value of 0.25 sets progress 250, and toInt
        // truncates any finer part.
        picker
            .borderSize
            .observe()
            .observeMainObservable()
            .subscribeUntil(destroySignal) { binding.sliderA.progress = (1000 * it).toInt() }

        // skip(1) drops the value RxSeekBar emits on subscribe, so binding does not write the
        // slider's starting position back into the model.
        scaleProgress
            .skip(1)
            .map(::progressToScale)
            .subscribeUntil(destroySignal) { picker.setBorderSize(it) }

        // Roundness uses a scale of 100: 0.4 sets progress 40.
        picker
            .roundness
            .observe()
            .observeMainObservable()
            .subscribeUntil(destroySignal) { binding.sliderB.progress = (100 * it).toInt() }

        // As with the border slider, the first emission is skipped so binding leaves the model's
        // roundness untouched.
        roundnessProgress
            .skip(1)
            .map(::fromProgressToRoundness)
            .subscribeUntil(destroySignal) { picker.setRoundness(it) }

        // Update the grid data for the half picker
        Observables.combineLatest(
            picker.options,
            picker.canvasSizes,
            picker.selectedOptions
        )
            .observeMainObservable()
            .subscribeUntil(destroySignal) { (torviVexOptions, canvasSize, selectedOption) ->
                updateHalfPicker(
                    torviVexOptions = torviVexOptions,
                    canvasSize = canvasSize,
                    selectedOption = selectedOption
                )
            }
        // Update the grid data for the full picker
        Observables.combineLatest(
            picker.canvasSizes,
            picker.selectedOptions
        )
            .observeMainObservable()
            .subscribeUntil(destroySignal) { (canvasSize, selectedOption) ->
                updateFullPicker(
                    torviVexOptions = picker.fullOptions,
                    canvasSize = canvasSize,
                    selectedOption = selectedOption
                )
            }

        // distinctUntilChanged skips repeated equal values; the slider and its icon are enabled or
        // disabled together.
        picker
            .sizeAdjustable
            .asObservable()
            .distinctUntilChanged()
            .observeMainObservable()
            .subscribeUntil(destroySignal) {
                binding.sliderA.isEnabled = it
                binding.iconStart.isEnabled = it
            }
        // Same pattern for roundness, this time paired with the end icon.
        picker
            .roundnessAdjustable
            .asObservable()
            .distinctUntilChanged()
            .observeMainObservable()
            .subscribeUntil(destroySignal) {
                binding.sliderB.isEnabled = it
                binding.iconEnd.isEnabled = it
            }

        // drag bar state
        picker
            .dragStates
            .observeMainObservable()
            .subscribeUntil(destroySignal) { state -> applyDragBarState(state) }
    }

    /**
     * Reverses the 1000 scale: progress 250 becomes 0.25.
     */
    private fun progressToScale(value: Int) = value.toFloat() / 1_000

    /**
     * Reverses the 100 scale: progress 37 becomes 0.37.
     */
    private fun fromProgressToRoundness(value: Int) = value.toFloat() / 100

    /**
     * Long distances are jumped to within offsetItemCount items of the target, and the rest is
     * smooth-scrolled so the animation stays short. Example: first visible 2, target 20, offset 6
     * gives distance 18 > 6, so it jumps to 14 and then smooth-scrolls to 20; target 5 from 2 only
     * smooth-scrolls.
     */
    private fun jumpThenSmoothScrollToPosition(
        recyclerView: RecyclerView,
        targetPosition: Int,
        offsetItemCount: Int = 6
    ) {
        // GridLayoutManager extends LinearLayoutManager, so listB passes this check; any other
        // manager makes the call return without scrolling.
        val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

        // Scroll to nearer position that visible
        if (abs(targetPosition - firstVisibleItemPosition) > offsetItemCount) {
            if (targetPosition > firstVisibleItemPosition) {
                recyclerView.scrollToPosition(targetPosition - offsetItemCount) // scroll down
            } else {
                recyclerView.scrollToPosition(targetPosition + offsetItemCount) // scroll up
            }
        }

        // Slow scroll to target position
        recyclerView.post {
            // Posted so that the smooth scroll starts after the jump above has been laid out.
            recyclerView.smoothScrollToPosition(targetPosition)
        }
    }
}
