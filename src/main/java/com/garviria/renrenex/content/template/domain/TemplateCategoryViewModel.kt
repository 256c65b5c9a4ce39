/*
 * Manages the template category screen. It loads template categories from the repository when the
 * cached list is empty, and publishes the results and failures on Rx subjects. It also derives a
 * screen state from connectivity and the user's navigation requests. The init block posts observer
 * registration to the main thread, and onCleared disposes the subscriptions and removes the
 * connectivity observer. handleAction and selectCategory are the UI entry points: back either
 * closes the category list or emits backSignal.
 */
package com.garviria.renrenex.content.template.domain

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.rxutil.retryWithDelay
import app.templates.SingleCategoryUserTemplates
import connectivity.NetworkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class TemplateCategoryViewModel(
    phoneStatusRepository: NetworkState,
    private val templateRepository: TemplateRepository
) : ViewModel() {

    val backSignal = PublishSubject.create<Unit>()
    private val isPhoneOnline = phoneStatusRepository.connectivityLiveData
    val categorySelectSubject = PublishSubject.create<SingleCategoryUserTemplates>()
    val templatesSubject = BehaviorSubject.createDefault<List<TemplateCategory>>(emptyList())
    private val phoneOnlineLiveData = isPhoneOnline
    val errorSubject = PublishSubject.create<Throwable>()
    val maintenanceLiveData = MutableLiveData(false)
    private val stateSource = MutableLiveData<CategoryState>(CategoryState.Feed)
    /**
     * Either source changing recomputes the state, and lost connectivity overrides whatever state
     * was requested.
     */
    val stateLiveData = MediatorLiveData<CategoryState>().apply {
        val observer = Observer<Any?> { refreshFeedState(this@apply, it) }
        addSource(phoneOnlineLiveData, observer)
        addSource(stateSource, observer)
    }

    enum class CategoryAction {
        toCategoryList, back
    }

    enum class CategoryState {
        NoInternet, Feed, CategoryList
    }

    private val disposables = CompositeDisposable()

    private val phoneStatusObserver = Observer<Boolean> {
        onPhoneStatusChanged(it)
    }

    /**
     * observeForever must run on the main thread, so registration is posted there. Keeping the
     * returned disposable lets onCleared cancel it if clearing happens before it runs.
     */
    init {
        disposables.add(
            AndroidSchedulers.mainThread().scheduleDirect {
                subscribeErrors()
            }
        )
    }

    private fun subscribeErrors() {
        isPhoneOnline.observeForever(phoneStatusObserver)
        disposables.add(
                errorSubject.subscribe {
                    // Only maintenance exceptions set the flag; any other error is ignored by this
                    // subscriber.
                    when (it) {
                        is CBServerMaintenanceException -> maintenanceLiveData.postValue(true)
                    }
                }
        )
    }

    private fun refreshFeedState(
        stateMediator: MediatorLiveData<CategoryState>,
        value: Any?
    ) {
        // An unknown connectivity value counts as online, so the screen is not NoInternet before
        // the first reading. Example: null connectivity with CategoryList requested yields
        // CategoryList.
        val hasNetwork = isPhoneOnline.value ?: true
        val stateSource = stateSource.value ?: CategoryState.Feed
        stateMediator.value = if (!hasNetwork) CategoryState.NoInternet else stateSource
    }


    private fun onPhoneStatusChanged(online: Boolean) {

        val state = templatesSubject.value

        (state == null || state.isEmpty()).run {
            if (!this) return
            if (online) {
                loadTemplates()
            }
        }
    }

    private fun loadTemplates() {
        templateRepository.getTemplateCategories()
                .retryWithDelay(2, 500, abortRetryPredicate = { it is CBServerMaintenanceException })
                .subscribe(
                        { templatesSubject.onNext(it) },
                        { errorSubject.onNext(it) }
                )
                .addTo(disposables)
    }


    fun handleAction(action: CategoryAction) {
        when (action) {
            CategoryAction.toCategoryList -> {
                stateSource.value = CategoryState.CategoryList
            }
            CategoryAction.back -> {
                // Reads the combined state: from CategoryList, back returns to Feed; from Feed or
                // NoInternet it emits backSignal for the host to handle.
                when (stateLiveData.value ?: CategoryState.Feed) {
                    CategoryState.CategoryList -> stateSource.value = CategoryState.Feed
                    else -> backSignal.onNext(Unit)
                }
            }
        }
    }

    fun selectCategory(category: SingleCategoryUserTemplates) {
        categorySelectSubject.onNext(category)
    }

    /**
     * Unlike onPhoneStatusChanged, this does not check connectivity before loading.
     */
    fun retryIfEmpty() {
        val templateList = templatesSubject.value
        if (templateList == null || templateList.isEmpty()) {
            loadTemplates()
        }
    }

    override fun onCleared() {
        disposables.clear()
        isPhoneOnline.removeObserver(phoneStatusObserver)
    }
}
