/*
 * Keeps the slideshow editor's state in StateFlows (photos, speed, transition, aspect ratio,
 * bottom-bar mode and picker tab) and exposes each to the UI as LiveData. Photos, speed,
 * transition and ratio are combined into a SlideshowConfiguration, which is combined with mode and
 * tab into the editor state. A thumbnail drag must run in order: beginMove opens a pending move,
 * reorderPhotos records each step and forwards it to the thumbnails view, and finishMove reorders
 * the list once. While a move is pending, delete selection is ignored, and deleting from two or
 * fewer photos emits a confirmation event instead.
 */
package app.slideshow

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import slideshow.SlideshowAsset
import slideshow.SlideshowConfiguration
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.CanvasSize
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Locale

class SlideshowEditorViewModel(
    private val slideshowPhotoThumbnailsView: OnMoveListener,
    private val eventSender: AnalyticsEvents,
) : ViewModel() {

    /**
     * Built with no replay and no buffer, so an event emitted while nothing collects
     * confirmDeleteFlow is dropped.
     */
    private val confirmDeleteEvents = MutableSharedFlow<Unit>()
    private val photos = MutableStateFlow<List<SlideshowPhoto>>(emptyList())
    /**
     * Starting interval, inside the 0.2..5.0 range that the speed controls use.
     */
    private val playbackSpeed = MutableStateFlow(1.2f)
    private val transitionEffect = MutableStateFlow(SlideshowConfiguration.DEFAULT_TRANSITION)
    private val canvasScale = MutableStateFlow(SlideshowConfiguration.DEFAULT_ASPECT_RATIO)

    /**
     * A change to any of the four flows rebuilds the configuration; Eagerly starts collecting when
     * the view model is created, and DEFAULT_CONFIGURATION is the value until the first
     * combination.
     */
    private val configuration =
        combine(photos, playbackSpeed, transitionEffect, canvasScale) { photos, speed, transition, aspectRatio ->
            SlideshowConfiguration(
                assets = photos.map { SlideshowAsset(it.url) },
                contentMode = SlideshowConfiguration.ContentMode.AspectFill,
                interval = speed,
                transitionEffect = transition,
                aspectRatio = aspectRatio,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, SlideshowConfiguration.DEFAULT_CONFIGURATION)

    private val editorMode = MutableStateFlow(BottomBarAction.PickerTab)
    private val selectedTab = MutableStateFlow(PickerTabState.None)
    /**
     * The preview shows the photo list only when the combined configuration has assets, otherwise
     * the select-photo prompt.
     */
    private val editorState = combine(editorMode, selectedTab, configuration) { mode, tab, conf ->
        SlideshowEditorState(
            mediaPreviewState = if (conf.hasAssets()) MediaPreviewState.PhotoList else MediaPreviewState.SelectPhoto,
            bottomBar = mode,
            pickerTabState = tab,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, SlideshowEditorState.DEFAULT)

    val liveConfiguration: LiveData<SlideshowConfiguration> = configuration.asLiveData()
    val livePhotos: LiveData<List<SlideshowPhoto>> = photos.asLiveData()
    val liveSelectedTab: LiveData<PickerTabState> = selectedTab.asLiveData()
    val liveEditorState: LiveData<SlideshowEditorState> = editorState.asLiveData()
    val liveSpeed: LiveData<IntervalData> = playbackSpeed.map { IntervalData(it) }.asLiveData()
    val liveCanvasSize: LiveData<CanvasSize> = canvasScale.map { SlideshowConfiguration.presetForRatio(it) }.asLiveData()
    val liveHasPhotos: LiveData<Boolean> = photos.map { it.isNotEmpty() }.asLiveData()
    val confirmDeleteFlow: SharedFlow<Unit> = confirmDeleteEvents.asSharedFlow()

    /**
     * Indices apply after removal: moving 0 to 2 in [A,B,C,D] removes A to give [B,C,D], then
     * inserts it at 2 to give [B,C,A,D]. Assigning a new list is what makes the flow emit.
     */
    private fun movePhoto(startIndex: Int, endIndex: Int) {
        val mutable = photos.value.toMutableList()
        mutable.add(endIndex, mutable.removeAt(startIndex))
        photos.value = mutable
    }

    /**
     * Tracks the thumbnail move currently in progress, if any.
     */
    private var pendingMove: RangeSelection? = null

    /**
     * Convenience function simplifying syntax of multiple calls of the selectedTab setter function.
     */
    private fun setSelectedTab(pickerTabState: PickerTabState) {
        selectedTab.value = pickerTabState
    }

    /**
     * Convenience function simplifying syntax of multiple calls of the selectedTab getter function.
     */
    private fun getSelectedTab() = selectedTab.value

    /**
     * Acts as a toggle: if any photo is selected, all selections are cleared and the picker bar
     * returns, whatever photo was tapped; otherwise each photo equal to the given one is marked
     * and the delete bar shows.
     */
    fun selectPhotoForDelete(slideshowPhoto: SlideshowPhoto) {
        // Block the selection if the dataset is currently being moved.
        if (pendingMove != null) {
            return
        }

        val currentPhotos = photos.value
        val hasSelection = currentPhotos.any { it.selected }
        if (hasSelection) {
            editorMode.value = BottomBarAction.PickerTab
            photos.value = currentPhotos.map { it.copy(selected = false) }
        } else {
            editorMode.value = BottomBarAction.Delete
            photos.value = currentPhotos.map { photo ->
                if (photo == slideshowPhoto) photo.copy(selected = true) else photo
            }
        }
    }

    /**
     * Must be called while a thumbnail is being dragged from one position to another.
     */
    fun reorderPhotos(fromIndex: Int, toIndex: Int) {
        // Calls made without a prior beginMove are ignored; the photo list itself is not changed
        // until finishMove.
        if (pendingMove == null) return
        pendingMove?.select(fromIndex, toIndex)
        slideshowPhotoThumbnailsView.onItemMoved(fromIndex, toIndex)
    }

    /**
     * Toggles tab selection.
     * @param tab :tabState being toggled.
     */
    fun selectTab(tab: PickerTabState) {
        // The ROOT locale keeps the reported option name independent of the device language.
        val analyticsMenuOption = tab.name.lowercase(Locale.ROOT)
        eventSender.tapSlideshowMenuOption(analyticsMenuOption)
        if (tab == getSelectedTab()) {
            setSelectedTab(PickerTabState.None)
        } else {
            setSelectedTab(tab)
        }
    }

    fun clearSelection() {
        val currentPhotos = photos.value
        // Returns early when nothing is selected, so the bottom-bar mode is left as it is.
        if (!currentPhotos.any { it.selected }) return
        photos.value = currentPhotos.map { it.copy(selected = false) }
        editorMode.value = BottomBarAction.PickerTab
    }

    fun setCanvasSize(canvasSize: CanvasSize) {
        canvasScale.value = canvasSize.aspectRatio
    }

    fun setSpeed(progress: Int) {
        // Example: progress 50 gives 50 / 100 * 4.8 + 0.2 = 2.6.
        val scale = progress.progressToScale()
        if (scale == playbackSpeed.value) return
        playbackSpeed.value = scale
    }

    fun adjustSpeed(isIncrease: Boolean) {
        val currentSpeed = playbackSpeed.value
        // Each call moves the interval by 0.1 only while it is below 5.0 or above 0.2; the else
        // branch returns without assigning anything.
        playbackSpeed.value = when {
            isIncrease && currentSpeed < 5.0f -> currentSpeed + 0.1f
            !isIncrease && currentSpeed > 0.2f -> currentSpeed - 0.1f
            else -> return
        }
    }

    fun setTransitionEffect(transitionEffect: SlideshowConfiguration.TransitionEffect) {
        this.transitionEffect.value = transitionEffect
    }

    fun addPhotos(newPhotos: List<SlideshowPhoto>) {
        eventSender.addSlideshowPhotos(newPhotos.size.toString())
        // New photos are appended after the existing ones, and duplicates are kept.
        photos.value = photos.value + newPhotos
    }

    /**
     * Replaces the whole editor setup. Each of the four assignments can produce its own
     * intermediate configuration downstream.
     */
    fun applyConfiguration(configurationModel: SlideshowConfiguration) {
        photos.value =
            configurationModel.assets.map { asset ->
                SlideshowPhoto(url = asset.uri)
            }
        playbackSpeed.value = configurationModel.interval
        transitionEffect.value = configurationModel.transitionEffect
        canvasScale.value = configurationModel.aspectRatio
    }

    fun onDeleteClicked() {
        // Only the first selected photo is looked at. When two or fewer photos remain, a
        // confirmation event is emitted and the list and delete mode stay unchanged.
        val selected = photos.value.find { it.selected } ?: return
        if (photos.value.size <= 2) {
            viewModelScope.launch {
                confirmDeleteEvents.emit(Unit)
            }
            return
        }
        photos.value = photos.value.filter { it != selected }
        editorMode.value = BottomBarAction.PickerTab
        eventSender.deleteSlideshowPhoto()
    }

    /**
     * Replaces any pending move with a fresh RangeSelection, discarding its recorded range.
     */
    fun beginMove(startIndex: Int) {
        pendingMove = RangeSelection()
    }

    fun finishMove() {
        // The pending move is cleared before the list changes, so delete selection is allowed
        // again even when the drag changed nothing.
        val currentMove = pendingMove ?: return
        pendingMove = null
        if (currentMove.isChanged()) {
            eventSender.rearrangeSlideshowPhoto()
            val (from, to) = currentMove.getRange()
            movePhoto(from, to)
        }
    }

    /**
     * Progress 0 maps to 0.2 and progress 100 maps to 5.0.
     */
    companion object {
        // Maps a 0..100 progress value onto the 0.2..5.0 speed range.
        fun Int.progressToScale(): Float =
            this / 100.0f * 4.8f + 0.2f
    }
}
