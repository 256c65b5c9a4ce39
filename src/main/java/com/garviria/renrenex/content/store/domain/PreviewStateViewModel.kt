package com.garviria.renrenex.content.store.domain

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * ViewModel holding the current preview trigger state.
 */
class PreviewStateViewModel : ViewModel() {

    /**
     * Represents the current preview trigger state.
     */
    val previewState = MutableLiveData(PreviewTrigger.NONE)
}
