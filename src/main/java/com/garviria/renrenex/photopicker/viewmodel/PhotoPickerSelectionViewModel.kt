/*
 * Holds the photo picker's current selection as a map from URL to ImageInfo in a BehaviorSubject,
 * and turns UI calls into events on PublishSubjects that the view observes. Selecting and removing
 * go through selectMedia and removeMedias. These enforce the overall media cap and mark videos
 * beyond the video cap to be output as images. Confirming runs a handshake: saveSessionState waits
 * for onSessionStateSaved to report the current tab, then emits it on tabEvents, and delivers the
 * list on selectionEvents only once that tab is reported saved. onTabSelected must therefore be
 * called before confirming, so that the right tab is awaited.
 */
package com.garviria.renrenex.photopicker.viewmodel

import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.Video
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.view.MediaPickerItem
import com.garviria.renrenex.util.CameraRollAction
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import state.ItemState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import searchsource.SearchSource

class PhotoPickerSelectionViewModel(
    private val selectionConstraint: PhotoPickerConfig.SelectionConstraint,
    private val selectionMode: PhotoPickerConfig.SelectionMode,
    private val imageAnalyzer: ImageAnalyzer,
) : ViewModel() {

    /**
     * Keyed by media URL, so each media appears at most once. toMutableMap keeps insertion order,
     * so lists built from it follow selection order.
     */
    private val selectedMediaSubject: BehaviorSubject<Map<String, ImageInfo>> =
        BehaviorSubject.createDefault(emptyMap())

    /**
     * Each new map is turned into a list of its values in selection order.
     */
    val selectedMediaStream: Observable<List<ImageInfo>> =
        selectedMediaSubject.hide().map(ValuesToListMapper)

    // Side-effect event subjects

    private val addMoreSubject = PublishSubject.create<Unit>()
    val addMoreEvents: Observable<Unit> = addMoreSubject.hide()

    private val limitReachedSubject = PublishSubject.create<PhotoPickerConfig.SelectionLimitation>()
    val limitReachedEvents: Observable<PhotoPickerConfig.SelectionLimitation> =
        limitReachedSubject.hide()

    private val previewSubject = PublishSubject.create<ImageInfo>()
    val previewEvents: Observable<ImageInfo> = previewSubject.hide()

    private val reloadSubject = PublishSubject.create<Unit>()
    val reloadEvents: Observable<Unit> = reloadSubject.hide()

    private val selectionSubject = PublishSubject.create<List<ImageInfo>>()
    val selectionEvents: Observable<List<ImageInfo>> = selectionSubject.hide()

    private val clearSubject = PublishSubject.create<Unit>()
    val clearEvents: Observable<Unit> = clearSubject.hide()

    private val doneSubject = PublishSubject.create<Unit>()
    val doneEvents: Observable<Unit> = doneSubject.hide()

    private val disposables = CompositeDisposable()

    /**
     * Read by saveSessionState to decide which tab's save to wait for.
     */
    private var currentTab: SearchSource = SearchSource.MEDIA
    private val tabSubject = PublishSubject.create<SearchSource>()
    val tabEvents: Observable<SearchSource> = tabSubject.hide()

    /**
     * Carries tabs reported by onSessionStateSaved; each pending save waits only for its own tab.
     */
    private val sessionSavedSubject = PublishSubject.create<SearchSource>()

    /**
     * The subject starts with an empty map, so in practice the count comes from the map and is 0
     * before any selection.
     */
    val selectedCount: Int
        get() = selectedMediaSubject.value?.size ?: 0

    val selectedMediaList: List<ImageInfo>
        get() = selectedMediaSubject.value?.values?.toList() ?: emptyList()

    /**
     * True while the selection is still below the minimum, meaning more must be picked; false when
     * no minimum is set. Example: minimum 3 with 2 selected gives true.
     */
    private fun hasSelectionRoom(): Boolean {
        val selectedMedia = selectedMediaSubject.value ?: emptyMap()
        return selectionConstraint.minMediaLimitation
            ?.let { limitation -> selectedMedia.size < limitation.limit } ?: false
    }

    private fun saveSessionState(medias: List<ImageInfo>) {
        logDebug(TAG, "Start saving session state for $currentTab")
        // The tab is captured now, so a tab change before the save completes does not change which
        // tab is awaited.
        val tab = currentTab
        // Subscribed before tabSubject emits, so a save reported synchronously during that
        // emission is still seen. firstOrError ends the wait after one match.
        sessionSavedSubject
            .filter { it == tab }
            .firstOrError()
            .subscribe {
                selectionSubject.onNext(medias)
            }
            .addTo(disposables)
        tabSubject.onNext(currentTab)
    }

    private fun selectMedia(media: ImageInfo) {
        // Counts the selection before this media is added. With a max of 5 and 5 already selected,
        // the limit event is emitted and nothing changes.
        val limitation = checkSelectionLimit(selectedMediaList, selectionConstraint)
            .asUnselectableOrNull()

        if (limitation != null) {
            limitReachedSubject.onNext(limitation)
            return
        }

        val selected = selectedMediaSubject.value
            ?.toMutableMap()
            ?: mutableMapOf()

        if (selected.contains(media.url)) {
            return
        }

        // Videos already output as images still count here. Example: with a cap of 2 and 2 videos
        // selected, a third video is marked outputAsImage. The default count applies when no cap
        // is configured.
        selectionConstraint.maxVideoLimitation.let { maxVideoLimitation ->
            val maxVideo = maxVideoLimitation?.limit ?: CameraRollAction.defaultMaxVideoCount
            val selectedVideos = selected.values.count { it is Video }
            if (media is Video && selectedVideos >= maxVideo) {
                media.outputAsImage = true
            }
        }

        // In single mode the map is not updated; the one media goes straight to the session save.
        if (selectionMode == PhotoPickerConfig.SelectionMode.Single) {
            saveSessionState(listOf(media))
            return
        }

        // The event fires only for a configured video cap, even though a default cap can also mark
        // the video.
        if (media is Video && media.outputAsImage) {
            selectionConstraint.maxVideoLimitation?.let { limitation ->
                limitReachedSubject.onNext(limitation)
            }
        }

        selected[media.url] = media
        selectedMediaSubject.onNext(selected)
    }

    /**
     * Mutates the Video objects in place; the map itself is unchanged. Example: cap 2, 1 unlocked
     * video and 2 marked ones gives a first marked video reset to false, the count reaches 2, and
     * the loop stops.
     */
    private fun trimUnlockedSelection(selected: Map<String, ImageInfo>) {
        var unlockedCount =
            selected.values
                .count { it is Video && !it.outputAsImage }

        val toClear =
            selected.values
                .filter { it is Video && it.outputAsImage }

        val maxAllowed =
            selectionConstraint.maxVideoLimitation
                ?.limit
                ?: CameraRollAction.defaultMaxVideoCount

        for (media in toClear) {
            if (unlockedCount >= maxAllowed) break

            if (media is Video) {
                media.outputAsImage = false
                unlockedCount++
            }
        }
    }

    private fun deselectMedia(media: ImageInfo) {
        removeMedias(listOf(media))
    }

    private fun removeMedias(medias: Collection<ImageInfo>) {
        val selected = selectedMediaSubject.value
            ?.toMutableMap()
            ?: mutableMapOf()

        for (media in medias) {
            // URLs that are not selected are skipped without error.
            if (!selected.containsKey(media.url)) continue

            selected.remove(media.url)

            // Removing a marked video leaves the unlocked count unchanged, so there is nothing to
            // promote.
            if (media is Video && media.outputAsImage) {
                continue // videos output as images free no video slot
            }

            trimUnlockedSelection(selected)
        }

        // One emission after all removals, so observers see a single update.
        selectedMediaSubject.onNext(selected)
    }

    fun replaceSelection(medias: Collection<ImageInfo>) {
        // Cleared first so the limits count from zero. Each media then goes through selectMedia's
        // checks, and in single mode each one triggers a session save.
        selectedMediaSubject.onNext(emptyMap())

        for (media in medias) {
            selectMedia(media)
        }
    }

    fun isSelected(url: String): Boolean {
        return selectedMediaSubject.value?.contains(url) ?: false
    }

    /**
     * Actions
     */

    // Common Actions

    fun clearSelection() {
        clearSubject.onNext(Unit)
    }

    fun confirmSelection() {
        // Below the minimum, only the limit event is emitted and nothing is saved.
        if (hasSelectionRoom()) {
            selectionConstraint.minMediaLimitation
                ?.let { limitReachedSubject.onNext(it) }
        } else {
            val medias = selectedMediaList
            saveSessionState(medias)
        }
    }

    fun confirmEmptySelection() {
        saveSessionState(emptyList())
    }

    fun onFacebookPhotosLoaded(facebookPhotos: List<ImageInfo>) {
        // An empty list saves nothing and emits nothing.
        if (facebookPhotos.isNotEmpty()) {
            saveSessionState(facebookPhotos)
        }
    }

    // Grid/List View Features

    fun onItemClicked(item: MediaPickerItem, thumbnailDrawable: Drawable?) {
        if (item is MediaPickerItem.Media) {
            toggleMedia(item.media)
            // Runs after toggling, so any earlier detection result for this image is dropped
            // whether it was just selected or deselected.
            if (item.media !is Video) {
                imageAnalyzer.removeDetectionResult(item.media.url)
            }
        } else if (item is MediaPickerItem.CameraItem) {
            emitAddMore()
        }
    }

    fun onItemPreview(item: MediaPickerItem) {
        if (item is MediaPickerItem.Media) {
            previewSubject.onNext(item.media)
        }
    }

    // UI Actions

    fun toggleMedia(media: ImageInfo) {
        val selected = selectedMediaSubject.value?.contains(media.url) ?: false

        if (selected) {
            deselectMedia(media)
        } else {
            selectMedia(media)
        }
    }

    fun onSessionStateSaved(tab: SearchSource) {
        logDebug(TAG, "onSessionStateSaved: $tab")
        sessionSavedSubject.onNext(tab)
    }

    fun onTabSelected(tab: SearchSource) {
        logDebug(TAG, "onTabSelected: $tab")
        currentTab = tab
    }

    fun onDone() {
        doneSubject.onNext(Unit)
    }

    fun emitAddMore() {
        addMoreSubject.onNext(Unit)
    }

    fun reload() {
        reloadSubject.onNext(Unit)
    }

    fun deselectUrls(urls: Collection<String>) {
        val selected = selectedMediaSubject.value ?: emptyMap()
        // URLs with no selected media are dropped by mapNotNull.
        val mediasToDeselect = urls.mapNotNull { selected[it] }
        removeMedias(mediasToDeselect)
    }

    override fun onCleared() {
        // Disposes any session-save waits still pending.
        disposables.clear()
        super.onCleared()
    }

    private object ValuesToListMapper : (Map<String, ImageInfo>) -> List<ImageInfo> {
        override fun invoke(it: Map<String, ImageInfo>): List<ImageInfo> {
            return it.values.toList()
        }
    }

    companion object {
        private val TAG = checkTag("PhotoPickerViewModel")

        /**
         * Returns Selectable(true) when there is no maximum or the selection is below it, and
         * Unselectable with the limitation when the count reaches it. Example: maximum 10 with 10
         * selected gives Unselectable.
         */
        fun checkSelectionLimit(
            currentSelection: List<ImageInfo>,
            constraint: PhotoPickerConfig.SelectionConstraint,
        ): ItemState<PhotoPickerConfig.SelectionLimitation, Boolean> {
            val maxLimitation = constraint.maxMediaLimitation
                ?: return ItemState.Selectable(true)

            return if (currentSelection.size >= maxLimitation.limit) {
                ItemState.Unselectable(maxLimitation)
            } else {
                ItemState.Selectable(true)
            }
        }
    }
}
