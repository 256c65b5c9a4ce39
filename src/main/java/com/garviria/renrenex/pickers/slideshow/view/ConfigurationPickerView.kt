/*
 * Shows one of three picker panels (canvas layout, slide duration, transition effect) inside a
 * shared frame container and forwards the user's choices to an editor view model. bind stores the
 * editor and playback view models, attaches listeners and syncs the layout and transition
 * selections from the current configuration; unbind drops both references and releases the lists.
 * The owner picks the visible panel through setPickerTabLayout and pushes state back through
 * updateCanvasSize, updateInterval and updateTransitionEffect. Each panel binding is lazy, so it
 * is inflated into the container the first time anything touches it. Callbacks that arrive while
 * unbound reach a null view model and do nothing.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding2.ItemBinding
import app.binding2.PhotoPickerBinding
import app.binding2.RecyclerFrameBinding
import app.binding2.SeekBarBinding
import app.slideshow.IntervalData
import app.slideshow.PickerTabState
import app.slideshow.SlideshowEditorViewModel
import app.slideshow.SlideshowPlaybackViewModel
import com.bumptech.glide.Glide
import com.garviria.renrenex.model.CanvasSize
import com.garviria.util.android.ext.dpToPx
import resourceids.StringIds
import slideshow.SlideshowConfiguration
import ui.LinearSpacingItemDecoration

class ConfigurationPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var viewModel: SlideshowEditorViewModel? = null
    private var playerViewModel: SlideshowPlaybackViewModel? = null
    /**
     * Tied to this view and passed to both adapters for their image loading.
     */
    private val requestManager = Glide.with(this)

    /**
     * Inflated and attached to this view at construction; its frameContainer is the parent that
     * all three panels attach to.
     */
    private val binding: ItemBinding =
        ItemBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Like the other two panel bindings, this one attaches itself to frameContainer on first
     * access, so the panels stack there and only visibility decides which one shows.
     */
    private val pickerTabLayoutBinding by lazy {
        PhotoPickerBinding.inflate(
            LayoutInflater.from(context),
            binding.frameContainer,
            true
        )
    }

    private val pickerTabDurationBinding by lazy {
        SeekBarBinding.inflate(
            LayoutInflater.from(context),
            binding.frameContainer,
            true
        )
    }
    private val pickerTabTransitionBinding by lazy {
        RecyclerFrameBinding.inflate(
            LayoutInflater.from(context),
            binding.frameContainer,
            true
        )
    }

    private val transitionAdapter by lazy {
        TransitionAdapter(requestManager) {
            viewModel?.setTransitionEffect(it)
        }
    }
    /**
     * Building this adapter reads pickerTabLayoutBinding, which inflates the layout panel as a
     * side effect.
     */
    private val layoutRatioAdapter by lazy {
        CanvasSizePicker(
            pickerTabLayoutBinding,
            requestManager
        ) {
            viewModel?.setCanvasSize(it)
        }
    }

    /**
     * A new list is built on every read. updateTransitionEffect scrolls to the effect's ordinal,
     * so list positions match items only while this order follows the enum's declaration order.
     */
    private val transitionList: List<SlideshowConfiguration.TransitionEffect>
        get() =
            listOf(
                SlideshowConfiguration.TransitionEffect.None,
                SlideshowConfiguration.TransitionEffect.Fade,
                SlideshowConfiguration.TransitionEffect.FilmRoll,
                SlideshowConfiguration.TransitionEffect.Blur,
                SlideshowConfiguration.TransitionEffect.Slide,
                SlideshowConfiguration.TransitionEffect.Wipe
            )

    /**
     * Falls back to the default ratio when no view model is bound or no configuration has been
     * published yet, then maps the ratio to its preset canvas size.
     */
    private fun updateRatioSelection() {

        val aspectRatio =
            viewModel?.liveConfiguration?.value?.aspectRatio
                ?: SlideshowConfiguration.DEFAULT_ASPECT_RATIO

        val canvasSize = SlideshowConfiguration.presetForRatio(aspectRatio)

        layoutRatioAdapter.setSelection(canvasSize)
    }

    /**
     * Runs on every bind, so the adapter and layout manager are replaced each time.
     */
    private fun updateTransitionSelection() {
        // Get the current selected transition from the view model or use the default.
        (viewModel?.liveConfiguration?.value?.transitionEffect
            ?: SlideshowConfiguration.DEFAULT_TRANSITION).also { transition ->
            transitionAdapter.setSelectedTransition(transition)
            pickerTabTransitionBinding.list.apply {
                adapter = transitionAdapter
                layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                // Guards against adding another spacing decoration when bind runs again.
                if (itemDecorationCount == 0) addItemDecoration(
                    LinearSpacingItemDecoration(
                        12.dpToPx(),
                        12.dpToPx(),
                        0
                    )
                )
            }
            transitionAdapter.submitList(transitionList)
        }
    }

    /**
     * setOn...Listener replaces any earlier listener, so repeated binds don't stack callbacks.
     */
    private fun bindListeners() {
        binding.thumbnailImage.setOnClickListener(::onNoneTabClicked)
        pickerTabDurationBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags change the speed. A programmatic progress change from updateInterval
                // also lands here with fromUser false and just refreshes the label.
                if (fromUser) {
                    viewModel?.setSpeed(progress)
                }

                updateDurationLabel(progress)
            }

            // Playback is paused while the thumb is held and resumed on release.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                playerViewModel?.setEnabled(false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                playerViewModel?.setEnabled(true)
            }
        })
        pickerTabDurationBinding.valueImage.setOnClickListener(::onAdjustSpeedFalse)
        pickerTabDurationBinding.iconImage.setOnClickListener(::onAdjustSpeedTrue)
    }

    private fun onNoneTabClicked(@Suppress("UNUSED_PARAMETER") view: View?) {
        viewModel?.selectTab(PickerTabState.None)
    }

    private fun onAdjustSpeedFalse(@Suppress("UNUSED_PARAMETER") view: View?) {
        viewModel?.adjustSpeed(false)
    }

    private fun onAdjustSpeedTrue(@Suppress("UNUSED_PARAMETER") view: View?) {
        viewModel?.adjustSpeed(true)
    }

    /**
     * The label slides with the thumb and is centred at progress 50. With progress 75 and a 432 px
     * seek bar: (75 - 50) / 100 * (432 - 32) = 100 px to the right; progress 0 gives -200 px.
     */
    private fun updateIntervalLabel(interval: Float, progress: Int) {
        pickerTabDurationBinding.labelText.text = String
            .format(
                context.getString(StringIds.intervalFormat),
                String.format("%.1f", interval)
            )

        val labelMoveStep = 100 / 2
        pickerTabDurationBinding.labelText.translationX =
            (progress - labelMoveStep) / 100f * (pickerTabDurationBinding.seekBar.width - 32)
    }

    private fun updateDurationLabel(progress: Int) {
        // progressToScale is an extension declared in SlideshowEditorViewModel's companion,
        // brought into scope by with.
        updateIntervalLabel(with(SlideshowEditorViewModel) { progress.progressToScale() }, progress)
    }

    /**
     * The view models must be stored first, because the listener and selection setup below read
     * them.
     */
    fun bind(
        viewModel: SlideshowEditorViewModel,
        playerViewModel: SlideshowPlaybackViewModel
    ) {
        this.viewModel = viewModel
        this.playerViewModel = playerViewModel
        bindListeners()
        updateRatioSelection()
        updateTransitionSelection()
    }

    /**
     * If bind never ran, these lazy accesses inflate the transition and layout panels here.
     */
    fun unbind() {
        this.viewModel = null
        this.playerViewModel = null
        pickerTabTransitionBinding.list.adapter = null
        layoutRatioAdapter.unbindItems()
    }

    fun updateCanvasSize(canvasSize: CanvasSize) {
        layoutRatioAdapter.setSelection(canvasSize)
    }

    /**
     * A picker tab shows this view and exactly its own panel. Any other state hides the whole view
     * as INVISIBLE, so it keeps its space, and leaves the panel visibilities untouched.
     */
    fun setPickerTabLayout(tab: PickerTabState) {
        when (tab) {
            PickerTabState.Layout -> {
                binding.titleText.text = context.getString(StringIds.layout)
                visibility = VISIBLE
                pickerTabLayoutBinding.root.visibility = VISIBLE
                pickerTabDurationBinding.root.visibility = GONE
                pickerTabTransitionBinding.root.visibility = GONE
            }

            PickerTabState.Duration -> {
                binding.titleText.text = context.getString(StringIds.duration)
                visibility = VISIBLE
                pickerTabLayoutBinding.root.visibility = GONE
                pickerTabDurationBinding.root.visibility = VISIBLE
                pickerTabTransitionBinding.root.visibility = GONE
            }

            PickerTabState.Transition -> {
                binding.titleText.text = context.getString(StringIds.transition)
                visibility = VISIBLE
                pickerTabLayoutBinding.root.visibility = GONE
                pickerTabDurationBinding.root.visibility = GONE
                pickerTabTransitionBinding.root.visibility = VISIBLE
            }

            else -> {
                visibility = INVISIBLE
            }
        }
    }

    fun updateInterval(intervalData: IntervalData) {
        // Assigning progress may fire the seek bar listener, with fromUser false. The label is
        // then set again with the exact interval rather than one derived from progress.
        val progress = intervalData.getProgressPercent()
        pickerTabDurationBinding.seekBar.progress = progress
        updateIntervalLabel(intervalData.interval, progress)
    }

    fun updateTransitionEffect(transitionEffect: SlideshowConfiguration.TransitionEffect) {
        transitionAdapter.setSelectedTransition(transitionEffect)
        // Relies on list position equalling the enum ordinal, as laid out in transitionList.
        pickerTabTransitionBinding.list.scrollToPosition(transitionEffect.ordinal)
    }

    companion object
}
