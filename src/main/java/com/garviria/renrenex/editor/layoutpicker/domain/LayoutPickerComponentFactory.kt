/*
 * Builds the editor's picker components, giving each one the collaborators injected into the
 * constructor together with the container passed to that call. Each create method constructs new
 * objects on every call and keeps nothing between calls. The container picker comes from the
 * current collage: its grid, bounds and flagged scrap sizes go to the grid provider, whose
 * suggested and fallback grids seed a LayoutPickerModel. The template picker is built around one
 * search bar presenter, which the list, search and state presenters all receive.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutCollageGenerator
import com.garviria.renrenex.editor.protocol.GridLayoutProvider
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerManipulator
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerPresenter
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerStatePresenter
import com.garviria.renrenex.editor.templatepicker.domain.TemplateSearchBarPresenter
import com.garviria.renrenex.editor.templatepicker.domain.TemplateSearchPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import app.tools.ToolProvider
import connectivity.NetworkState

class LayoutPickerComponentFactory(
    private val drasaLorWidget: DrasaLorWidget,
    private val canvasSizeProvider: ToolProvider,
    private val collageOptionGeneratorFactory: LayoutCollageGenerator,
    private val gridCollageModelProvider: GridLayoutProvider,
    private val imageAnalyzer: ImageAnalyzer,
    private val templateRepository: TemplateRepository,
    private val templateSearchRepository: ImageSearchRepository,
    private val searchTermRepository: SearchTermRepository,
    private val userIapRepository: PurchaseRepository,
    private val phoneStatusRepository: NetworkState,
    private val imageFileHelper: ImageFileHelper
) : PickerFactory {

    /**
     * Passes the call arguments straight through, along with the widget, generator and network
     * state from the constructor.
     */
    override fun createAutoPicker(
        pickerContainer: StateProvider,
        generationContext: ColorPaletteSource,
        isFromFastCreation: Boolean
    ): AutoPicker = AutoPicker(
        drasaLorWidget,
        pickerContainer,
        generationContext,
        isFromFastCreation,
        collageOptionGeneratorFactory,
        phoneStatusRepository
    )

    override fun createLayoutPicker(
        pickerContainer: StateProvider
    ): LayoutPickerPresenter {
        // A new CanvasSizePicker is built from the tool provider on each call and handed to the
        // returned presenter.
        val canvasSizePicker = CanvasSizePicker(canvasSizeProvider)
        return LayoutPickerPresenter(
            drasaLorWidget,
            pickerContainer,
            canvasSizePicker,
            imageAnalyzer
        )
    }

    override fun createContainerPicker(
        pickerContainer: StateProvider
    ): TorviVex {
        // The collage is read at call time, so the model starts from the grid and scraps as they
        // are now; later size changes reach it through observeSize.
        val collage = drasaLorWidget.collage
        val collageGridModel = drasaLorWidget.collage.grid
        val bounds = collage.bounds

        // There is one size per flagged scrap, in list order, and the list length becomes
        // photoCount. Three flagged scraps give a photo count of 3 and three slot sizes for both
        // grid requests.
        val imageSlotSizes = collage.flaggedScraps
            .map { scrapModel -> scrapModel.size }

        // Suggested and fallback grids are computed from the same bounds and sizes, and the model
        // receives them as suggestedGrids and fullGrids.
        val gridCollageModels = gridCollageModelProvider.generateGrids(bounds, imageSlotSizes)
        val fallbackCollageModels =
            gridCollageModelProvider.generateFallbackGrids(bounds, imageSlotSizes)

        // Initialize Model
        val model = LayoutPickerModel(
            photoCount = imageSlotSizes.size,
            suggestedGrids = gridCollageModels,
            fullGrids = fallbackCollageModels,
            collageSizeObservable = collage.observeSize,
            initialGrid = collageGridModel
        )

        return TorviVex(pickerContainer, model, drasaLorWidget)
    }

    /**
     * The drasaLorWidget parameter shadows the constructor field, so slot count and
     * manipulator both use the widget passed in here.
     */
    override fun createTemplatePicker(
        drasaLorWidget: DrasaLorWidget,
        pickerContainer: StateProvider
    ): TemplatePickerManipulator {
        // The slot count is the number of flagged scraps on the passed widget at the time of the
        // call.
        val baseTemplatePresenter = TemplateSearchBarPresenter(
            templateRepository,
            searchTermRepository,
            phoneStatusRepository,
            drasaLorWidget.collage.flaggedScraps.size,
        )
        val templatePresenter = TemplatePickerPresenter(
            baseTemplatePresenter,
            templateRepository,
            userIapRepository,
        )
        // Unlike the list presenter, the search presenter also takes the image search repository,
        // the search terms and the network state.
        val templateSearchPresenter = TemplateSearchPresenter(
            baseTemplatePresenter,
            templateRepository,
            templateSearchRepository,
            searchTermRepository,
            userIapRepository,
            phoneStatusRepository
        )

        // The state presenter wraps the list, search and base presenters; the image file helper
        // goes only to the manipulator.
        return TemplatePickerManipulator(
            drasaLorWidget,
            pickerContainer,
            TemplatePickerStatePresenter(
                templatePresenter,
                templateSearchPresenter,
                baseTemplatePresenter,
                phoneStatusRepository
            ),
            imageFileHelper
        )
    }
}
