/*
 * Drives a template list: it loads the paged templates of the category chosen for the current
 * mode, filters them by aspect ratio and slot count, and pairs each one with the user's VIP state
 * for the UI. Data moves through a chain of MediatorLiveData. A category change sets
 * templateSource, filteredTemplates and isLoadingState then re-attach to the new paged data,
 * categoryTemplates applies the filters, and templateItems builds the UI models. screenState folds
 * connectivity, error, loading and result count into one ListState whenever any of them changes. A
 * connectivity observer registered in init and removed in onCleared retries loading when the
 * network comes back and nothing has loaded yet.
 */
package com.garviria.renrenex.content.template.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import app.templates.TemplateUiModel
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.LoadMoreLiveData
import connectivity.NetworkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

internal class TemplateListViewModel(
    private val useCase: ListFilterMode,
    private val templateRepository: TemplateRepository,
    private val userIapRepository: PurchaseRepository,
    phoneStatusRepository: NetworkState,
    initialSelectedCategory: TemplateCategory?,
) : ViewModel() {

    /**
     * The paged source filteredTemplates is currently attached to, kept so it can be detached when
     * another category loads.
     */
    private var selectedTemplateData: LoadMoreLiveData<TemplateModel>? = null
    /**
     * The loading LiveData isLoadingState is currently attached to, kept for the same swap.
     */
    private var isLoading: LiveData<Boolean>? = null
    /**
     * The title source categoryName currently follows; it is only set in SHOW_CATEGORY mode.
     */
    private var titleSource: LiveData<*>? = null

    val selectedCategory = MutableLiveData<TemplateCategory?>(initialSelectedCategory)
    val filterInput = MutableLiveData<TemplateCategory?>(null)
    val aspectRatioFilter = MutableLiveData<SizeFilter?>(null)
    val sizeFilter = MutableLiveData<FrameOption?>(null)

    /**
     * True when any of the three filters is non-null. distinctUntilChanged means screenState only
     * recomputes when this flips.
     */
    val hasFilter = MediatorLiveData<Boolean>().apply {
        addSource(filterInput) { updateHasFilter() }
        addSource(aspectRatioFilter) { updateHasFilter() }
        addSource(sizeFilter) { updateHasFilter() }
    }.distinctUntilChanged()

    /**
     * Set by reportError and cleared by retryAfterError. While it is non-null and the device is
     * online, the state is SOMETHING_WRONG.
     */
    private val errorCause = MutableLiveData<Throwable?>(null)

    private val isNetworkConnected = phoneStatusRepository.connectivityLiveData

    private val disposables = CompositeDisposable()

    private val mutableCategoryName = MediatorLiveData<String>()

    val categoryName: LiveData<String>
        get() = mutableCategoryName

    /**
     * In FILTER mode the list follows filterInput, and in the other modes it follows
     * selectedCategory. Each change goes to loadCategoryTemplates.
     */
    private val templateSource = MediatorLiveData<LoadMoreLiveData<TemplateModel>>().apply {
        val categorySourceToObserve: LiveData<TemplateCategory?> = when (useCase) {
            ListFilterMode.FILTER -> filterInput
            ListFilterMode.SHOW_CATEGORY -> selectedCategory
            ListFilterMode.SEARCH -> selectedCategory
        }
        addSource(categorySourceToObserve, ::loadCategoryTemplates)
    }

    private val categoryTitle = MutableLiveData<String?>(null)

    private val filteredTemplates = MediatorLiveData<List<TemplateModel>>().apply {
        addSource(templateSource) { templateData ->
            // De-dup the observer from the previous templateData if needed.
            selectedTemplateData?.let { previousTemplateData ->
                removeSource(previousTemplateData)
            }
            // The previous source is removed first, so only the current category's pages reach
            // this list and late pages of an old category cannot overwrite it.
            addSource(templateData) { value = it }


            // and save this templateData as the previous one
            selectedTemplateData = templateData
        }
    }

    private val isLoadingState = MediatorLiveData<Boolean>().apply {
        addSource(templateSource) { loadMoreLiveData ->
            // De-dup the observer from the previous loadMoreLiveData if needed.
            isLoading?.let { removeSource(it) }
            val loadingState = loadMoreLiveData.loadingLiveData
            addSource(loadingState) { value = it }
            // and save this loadMoreLiveData as the previous one
            isLoading = loadingState
        }
    }

    /**
     * Re-filters whenever the loaded list or either filter changes.
     */
    private val categoryTemplates = MediatorLiveData<List<TemplateModel>>().apply {
        val observer = Observer<Any?> { filterTemplates() }
        addSource(filteredTemplates, observer)
        addSource(aspectRatioFilter, observer)
        addSource(sizeFilter, observer)
    }

    /**
     * Rebuilt when the filtered list or the VIP flag changes, so VIP changes show without a
     * reload.
     */
    val templateItems: LiveData<List<TemplateUiModel>> = MediatorLiveData<List<TemplateUiModel>>().apply {
        val observer = Observer<Any?> { attachUserState() }
        addSource(categoryTemplates, observer)
        addSource(userIapRepository.isVip, observer)
    }

    /**
     * The ratio is width over height; for example, 1080x1920 gives 0.5625, which the filter then
     * accepts or rejects.
     */
    private val aspectRatioMatcher =
        { filter: SizeFilter?, template: TemplateModel ->
    // If filter is null, a template of any size is a match. If not, use the filter to decide.
     val templateRatio: Float = template.size.width / template.size.height.toFloat()
     filter?.matchesAspectRatio(templateRatio) ?:true
}

    /**
     * For a filter of 3 slots, a minimum filter accepts templates with 3 or more slots and an
     * exact filter accepts exactly 3. When a filter is set, a template with an unknown slot count
     * is always excluded.
     */
    private val sizeMatcher = { filter: FrameOption?, template: TemplateModel ->
        val count = template.availableSlotsCount
        // If filter is null, all templates match
        when {
            filter == null -> true
            // If we know how many slots a template has, we can match it to the filter
            count != null -> {
                if (filter.isMinimum()) {
                    count >= filter.slotCount
                } else {
                    count == filter.slotCount
                }
            }
            // We can't match when we don't know the slot count
            else -> false
        }
    }

    /**
     * Recomputed from every input that affects which screen is shown.
     */
    val screenState: LiveData<ListState> = MediatorLiveData<ListState>().apply {
        val observer = Observer<Any?> { computeScreenState() }
        addSource(isNetworkConnected, observer)
        addSource(errorCause, observer)
        addSource(categoryTemplates, observer)
        addSource(hasFilter, observer)
        addSource(isLoadingState, observer)
        addSource(templateSource, observer)
    }

    init {
        // scheduleDirect posts the registration to the main thread, so it runs after construction,
        // once vipStatusObserver below has been assigned. The disposable lets onCleared cancel the
        // registration if it has not run yet.
        disposables.add(AndroidSchedulers.mainThread().scheduleDirect {
            isNetworkConnected.observeForever(vipStatusObserver)
        })
    }

    /**
     * Asks the current paged source for more data, and does nothing if no category has loaded.
     */
    fun retry() {
        templateSource.value?.loadMore()
    }

    fun retryAfterError() {
        // The error is cleared first so the state can leave SOMETHING_WRONG before loading
        // resumes.
        errorCause.value = null
        retry()
    }

    fun reportError(throwable: Throwable) {
        errorCause.value = throwable
    }

    override fun onCleared() {
        disposables.clear()
        // observeForever is not tied to a lifecycle, so without this removal the observer would
        // outlive the ViewModel.
        isNetworkConnected.removeObserver(vipStatusObserver)
    }

    private fun filterTemplates() {
        // A missing list counts as empty, and a template is kept only if both matchers accept it.
        categoryTemplates.value = filteredTemplates.value.orEmpty()
            .filter { template ->
                aspectRatioMatcher(aspectRatioFilter.value, template) &&
                        sizeMatcher(sizeFilter.value, template)
            }
    }

    /**
     * This observes connectivity. When it reads false it does nothing, and otherwise it retries
     * only if no templates are shown.
     */
    private val vipStatusObserver = Observer<Boolean> {
        when {
            it == false -> return@Observer
            // Connected again: if no templates have been loaded yet,
            // try to get the templates again.
            categoryTemplates.value.isNullOrEmpty() -> retry()
        }
    }

    private fun MediatorLiveData<Boolean>.updateHasFilter() {
        // True if any filter holds a value.
        value = filterInput.value != null || aspectRatioFilter.value != null || sizeFilter.value != null
    }

    /**
     * A null category or id is ignored, so the previous list stays on screen.
     */
    private fun loadCategoryTemplates(category: TemplateCategory?) {
        if (category == null) return
        val id = category.id ?: return

        val categoryData = templateRepository.getCategoryTemplates(id)

        val templateData = categoryData.singleCategoryLoadMoreLiveData
        val titleData = categoryData.categoryName

        templateSource.value = templateData
        categoryTitle.value = category.name
        // Only SHOW_CATEGORY mode swaps categoryName to the new category's name source, removing
        // the old one first.
        if (useCase == ListFilterMode.SHOW_CATEGORY) {
            titleSource?.let { mutableCategoryName.removeSource(it) }
            mutableCategoryName.addSource(titleData, mutableCategoryName::setValue)
            titleSource = titleData
        }
    }

    private fun MutableLiveData<List<TemplateUiModel>>.attachUserState() {
        // It waits until a filtered list exists, and an unknown VIP state counts as non-VIP.
        val templateList: List<TemplateModel> = categoryTemplates.value ?: return
        val isVip = userIapRepository.isVip.value ?: false
        value = templateList.map {
            TemplateUiModel(it, isVip)
        }
    }

    /**
     * The cases are checked in order: offline, error, loading, then empty. A missing connectivity
     * value counts as offline. If the device is connected with no error, not loading, an empty
     * list and hasMore false, the state is NO_RESULT. With no source yet, hasMore defaults to
     * true, giving SHOW_LIST.
     */
    private fun MediatorLiveData<ListState>.computeScreenState() {
        val isConnected = isNetworkConnected.value ?: false
        val hasError = errorCause.value != null
        val loading = isLoadingState.value ?: false
        val hasTemplates = categoryTemplates.value.isNullOrEmpty().not()
        val hasMoreTemplates = templateSource.value?.hasMore() ?: true
        value = when {
            !isConnected -> ListState.NO_INTERNET
            hasError -> ListState.SOMETHING_WRONG
            loading -> ListState.LOADING
            hasTemplates.not() && hasMoreTemplates.not() -> ListState.NO_RESULT
            else -> ListState.SHOW_LIST
        }
    }

    /**
     * SEARCH and SHOW_CATEGORY both follow selectedCategory, but only SHOW_CATEGORY updates
     * categoryName.
     */
    enum class ListFilterMode {
        FILTER, SHOW_CATEGORY, SEARCH
    }

    enum class ListState {
        NO_INTERNET,
        NO_RESULT,
        SOMETHING_WRONG,
        SERVER_MAINTENANCE,
        LOADING,
        SHOW_LIST,
    }

}
