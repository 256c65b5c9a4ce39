package com.garviria.renrenex.ui.photopicker.google

import app.ui.photo.PhotoGridItemModel
import app.ui.photo.PhotoGridItemModel_
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.Typed2EpoxyController
import com.garviria.renrenex.model.ImageInfo
import photos.Photo

/**
 * The Google Photos tab's grid: one square, checkable cell per photo, checked when the picker's
 * selection holds that photo (matched by its media url).
 */
class GooglePhotosPickerEpoxyController(
    private val itemClickListener: OnModelClickListener<PhotoGridItemModel, PhotoGridItemModel.PhotoGridItemHolder>
) : Typed2EpoxyController<List<Photo>, List<ImageInfo>>() {

    override fun buildModels(photos: List<Photo>, selectedPhotos: List<ImageInfo>) {
        val selectedUrls = selectedPhotos.mapTo(HashSet()) { it.url }
        photos.forEach { photo ->
            PhotoGridItemModel_()
                .id(photo.phototId)
                .item(photo)
                .aspectRatio(1f)
                .selected(photo.mediaUrl in selectedUrls)
                .clickListener(itemClickListener)
                .addTo(this)
        }
    }
}
