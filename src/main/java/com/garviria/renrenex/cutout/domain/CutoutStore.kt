/*
 * Holds the cutout editor's state: the mask command, brush strokes, modes and the scissor path.
 * commitImage writes both imageState and lastImage, while previewImage writes only imageState, so
 * combined pairs the last committed command with the strokes and ignores previews. setImage stores
 * a baseline that hasImage, hasUnsavedChanges and recommitImage read.
 */
package com.garviria.renrenex.cutout.domain

import android.graphics.Path
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.garviria.common.CBPath
import com.garviria.renrenex.common.model.DataHolder
import cutout.params.AutoCut
import cutout.params.Cleared
import cutout.params.CutoutCommand
import com.garviria.util.android.livedata.combineLatest3
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.toLiveData
import io.reactivex.subjects.PublishSubject

class CutoutStore {
    // input
    val history = StrokeHistory()

    // output
    val resetSubject: PublishSubject<Unit> = PublishSubject.create()
    val pathState = ValueSubject<CBPath>(CBPath.INVALID_PATH)

    val imageState = MutableLiveData<CutoutCommand>()
    val enabled = MutableLiveData<Boolean>(true)
    private val lastImage = MutableLiveData<CutoutCommand>()

    /**
     * Emits nothing until a command is committed, because updateCombined returns early while
     * lastImage is empty.
     */
    val combined = MediatorLiveData<Pair<CutoutCommand, List<Drawing>>>().apply {
        addSource(lastImage) {
            updateCombined()
        }
        addSource(history.strokes) {
            updateCombined()
        }
    }

    val loading = MutableLiveData(false)

    val mode = MutableLiveData(CutoutMode2.SCISSOR)
    val brushMode = MutableLiveData(CutoutMode.ADD)

    @Suppress("NestedBlockDepth")
    val canApply: LiveData<Boolean> = combineLatest3(
        this.mode,
        this.imageState,
        this.pathState.asObservable().toLiveData()
    ).map { (mode, img, path) ->
        when (mode) {
            // Scissor needs a path with points, auto needs a mask that is not Cleared, shape is
            // always allowed and crop never is.
            CutoutMode2.SCISSOR -> path.points.isNotEmpty()
            CutoutMode2.AUTO -> img !is Cleared
            CutoutMode2.SHAPE -> true
            else -> false
        }
    }

    private var image: DataHolder<*> = DataHolder.unit

    private fun updateCombined() {
        val command = lastImage.value ?: return
        combined.value = command to (history.strokes.value ?: emptyList())
    }

    fun getImage(): DataHolder<*> {
        return (imageState.value as? AutoCut)?.mask ?: DataHolder.unit
    }

    fun hasImage(): Boolean {
        return image != DataHolder.unit
    }

    fun hasUnsavedChanges(): Boolean {
        // False when imageState holds no AutoCut mask. With a baseline from setImage the two masks
        // are compared; otherwise imageState is compared with a new AutoCut built from its own
        // mask.
        return getImage() != DataHolder.unit && if (hasImage()) {
            image != getImage()
        } else {
            imageState.value != AutoCut(
                getImage()
            )
        }
    }

    fun clearStrokes() {
        history.clear()
    }

    fun setImage(image: DataHolder<*>) {
        this.image = image
    }

    fun commitImage(image: DataHolder<*>) {
        // DataHolder.unit maps to Cleared and any other holder maps to AutoCut. postValue applies
        // both updates later, so reads right after this call can still see the old values.
        val command = if (image == DataHolder.unit) Cleared else AutoCut(image)
        imageState.postValue(command)
        lastImage.postValue(command)
    }

    fun previewImage(image: DataHolder<*>) {
        imageState.postValue(if (image == DataHolder.unit) Cleared else AutoCut(image))
    }

    fun recommitImage() {
        commitImage(image)
    }

    fun addStroke(stroke: Path?) {
        if (stroke == null) return
        // A null path, or a missing brushMode, drops the stroke silently.
        val mode = brushMode.value ?: return
        history.addStroke(Drawing(stroke, mode))
    }
}
