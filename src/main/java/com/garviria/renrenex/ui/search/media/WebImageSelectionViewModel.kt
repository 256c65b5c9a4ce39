/*
 * Keeps the web photos the user has picked, up to MAX_SELECTION_COUNT, and the photo most recently
 * added. toggleSelection adds or removes a photo, sets the same list object back so observers hear
 * of the change, and fires limitReachedEvent instead of adding when the selection is full.
 */
package com.garviria.renrenex.ui.search.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.util.android.livedata.pulse

/**
 * Holds the web photos the user has selected.
 */
class WebImageSelectionViewModel(private val imageAnalyzer: ImageAnalyzer) : ViewModel() {

    companion object {
        const val MAX_SELECTION_COUNT = 50
    }

    /**
     * Pulsed by toggleSelection when a photo is refused because the selection is already full.
     */
    val limitReachedEvent = MutableLiveData<Unit>()

    private val selectedPhotosData = MutableLiveData(ArrayList<WebPhoto>())
    private val selectedPhotos: LiveData<out List<WebPhoto>> = selectedPhotosData
    private val selectedPhoto = MutableLiveData<WebPhoto?>(null)

    fun getSelectedPhotos(): LiveData<out List<WebPhoto>> = selectedPhotos
    fun getSelectedPhoto(): MutableLiveData<WebPhoto?> = selectedPhoto

    fun toggleSelection(webPhoto: WebPhoto): Boolean {
        // The list is given at construction and only mutated in place, so the non-null assertion
        // holds.
        val photos = selectedPhotosData.value!!

        val isSelected = if (photos.contains(webPhoto)) {
            photos.remove(webPhoto)
            selectedPhoto.value = null
            // Setting the mutated list back is what notifies observers, since in-place changes
            // alone do not.
            selectedPhotosData.value = photos
            // Return false since it's not selected
            false
        } else {
            // With 49 photos selected a 50th is still added. With 50 the tap is refused and false
            // is returned.
            if (photos.size < MAX_SELECTION_COUNT) {
                photos.add(webPhoto)
                selectedPhoto.value = webPhoto
                selectedPhotosData.value = photos
                // remove the detection result for the newly selected photo
                webPhoto.detectionKey?.let { imageAnalyzer.removeDetectionResult(it) }
                // Return true since it's selected
                true
            } else {
                limitReachedEvent.pulse()
                // Return false since it can't be selected
                false
            }
        }

        return isSelected
    }

}
