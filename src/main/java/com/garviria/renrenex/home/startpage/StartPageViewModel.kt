/*
 * Exposes one category's templates, its name and the screen state for the start page. The category
 * data is requested once, at construction. Its loaded templates are combined with the VIP flag
 * into UI models, and those models are then combined with connectivity to pick the state, so a VIP
 * change also reaches state through templates.
 */
package com.garviria.renrenex.home.startpage

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.templates.TemplateUiModel
import com.garviria.renrenex.api.repo.template.TemplateSingleCategoryData
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest
import connectivity.NetworkState

class StartPageViewModel(
    categoryId: String,
    templateRepository: TemplateRepository,
    userIapRepository: PurchaseRepository,
    phoneStatusRepository: NetworkState,
) : ViewModel() {

    /**
     * Fetched once per view model, so all three LiveData fields read from the same category
     * object.
     */
    private val categoryRepository: TemplateSingleCategoryData = templateRepository.getCategoryTemplates(categoryId)

    val templates: LiveData<List<TemplateUiModel>> =
        categoryRepository.singleCategoryLoadMoreLiveData.combineLatest(userIapRepository.isVip)
            .map(TemplateListMapper)

    val categoryName: LiveData<String> = categoryRepository.categoryName

    val state: LiveData<StartPageState> = templates.combineLatest(
        phoneStatusRepository.connectivityLiveData
    ).map(StartPageStateMapper)
}
