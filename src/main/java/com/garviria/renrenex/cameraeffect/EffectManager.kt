package com.garviria.renrenex.cameraeffect

import android.content.Context
import android.content.Intent
import com.garviria.renrenex.photopicker.PhotoPickerIntentFactory

/**
 * The camera effect screen's way to the gallery: the photo picker for one still photo, whose
 * result carries the picked photo under "params_photo_infos".
 */
class EffectManager(
    private val context: Context,
    private val photoPicker: PhotoPickerIntentFactory,
) {
    fun pickerIntent(): Intent = photoPicker.createIntentWithConfirm(
        context,
        excludeGif = true,
        excludeWebp = true,
        excludeVideo = true,
        isCameraInGalleryTabEnabled = false,
        needToConfirm = false,
    )
}
