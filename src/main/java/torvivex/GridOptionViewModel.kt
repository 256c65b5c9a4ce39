/*
 * Supplies square grid options, each wrapped as a PhotoGridCollage sized to the screen width. The
 * list starts with every predefined and repository grid. It is then rebuilt whenever the
 * repository grids or the photo selection change, keeping only grids with enough slots for the
 * selected photos.
 */
package torvivex

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.garviria.renrenex.editor.util.createCollage
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.repo.PreDefinedGridRepo
import com.garviria.util.android.AppHolder
import photogrid.PhotoGridCollage

class GridOptionViewModel(
    private val gridOptionRepository: PreDefinedGridRepo,
    val photoSelection: LiveData<List<ImageInfo>>
) : ViewModel() {

    /* Square */
    private val canvasWidth = AppHolder.displayInfo.screenSize.width

    private val _grids = MediatorLiveData<List<PhotoGridCollage>>()
    val grids: LiveData<List<PhotoGridCollage>> = _grids

    private val _selectedGrid = MediatorLiveData<PhotoGridCollage?>()
    private val selectedGrid: LiveData<PhotoGridCollage?> = _selectedGrid

    /**
     * The sources are registered before the first fill. MediatorLiveData forwards source changes
     * only while grids has an active observer, and a forwarded change replaces the unfiltered list
     * set here with a filtered one.
     */
    init {
        _grids.run {
            addSource(gridOptionRepository.gridsLiveData, ::refreshOnChange)
            addSource(photoSelection, ::refreshOnChange)
        }
        populateGridItems()
    }

    private fun collectGrids(includePreDefine: Boolean): List<CollageGridModel> {
        return mutableListOf<CollageGridModel>().also {
            if (includePreDefine) {
                it.addAll(gridOptionRepository.preDefineGrids)
            }
            it.addAll(gridOptionRepository.gridsLiveData.value ?: emptyList())
        }
    }

    private fun populateGridItems() {
        val selection = true
        val grids = collectGrids(selection)
        val collage = createCollage(canvasWidth, canvasWidth)
        val collages = mutableListOf<Collage>()
        collages.addAll(grids.map { grid ->
            collage.copy().also { it.grid = grid }
        })
        _grids.value = grids.map {
            PhotoGridCollage(
                canvasWidth,
                canvasWidth, // Square
                it
            )
        }
    }

    /**
     * Predefined grids are offered only when no photos are selected. For example, with 3 photos
     * selected, predefined grids are left out, and a repository grid with slotCount 2 is dropped
     * while grids with 3 or 4 stay. With no photos selected, any grid whose slotCount is at least
     * 0 passes.
     */
    private fun filterGridsBySelection() {
        val gridBySelection = photoSelection.value ?: emptyList()
        val grids = collectGrids(gridBySelection.isEmpty()).filter {
            it.slotCount >= gridBySelection.size
        }
        _grids.value = grids.map {
            PhotoGridCollage(canvasWidth, canvasWidth, it, gridBySelection)
        }
    }

    /**
     * Ignores the changed value and recomputes from both sources, so a change in either one
     * triggers the same full refresh.
     */
    private fun refreshOnChange(t: Any) {
        filterGridsBySelection()
    }
}
