/*
 * Builds the template feed screen. It combines the repository's category list with the user's VIP
 * status into UI models. It derives a FeedState from four inputs: loading, list contents,
 * connectivity and a recorded error. Errors arrive from the list's errorSubject or from postError,
 * and retry clears them before requesting data again. When the phone comes online with an empty
 * list, a forever observer triggers loadMore; it is registered on the main thread and removed in
 * onCleared.
 */
package com.garviria.renrenex.content.template.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.templates.SingleCategoryUserTemplates
import app.templates.TemplateUiModel
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.mapItems
import connectivity.NetworkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class TemplateStateViewModel(
    @Suppress("Unused") private val templateRepository: TemplateRepository,
    private val userIapRepository: PurchaseRepository,
    phoneStatusRepository: NetworkState
) : ViewModel() {


    val templatesLiveData = templateRepository.categoryListLiveData()
    val categoriesLiveData: LiveData<List<SingleCategoryUserTemplates>> = MediatorLiveData<List<SingleCategoryUserTemplates>>().apply {
        val observer = Observer<Any> {
            updateCategories(this@apply)
        }
        addSource(templatesLiveData, observer)
        addSource(userIapRepository.isVip, observer)
    }
    private val phoneOnlineLiveData = phoneStatusRepository.connectivityLiveData

    private val errorLiveData = MutableLiveData<Throwable?>()

    /**
     * Any of the four inputs changing recomputes the state, which starts at LOADING until the
     * first computation is posted.
     */
    val state: LiveData<FeedState> = MediatorLiveData<FeedState>().apply {
        val observer = Observer<Any?> {
            updateState(this@apply)
        }
        addSource(templatesLiveData.loadingLiveData, observer)
        addSource(templatesLiveData, observer)
        addSource(phoneOnlineLiveData, observer)
        addSource(errorLiveData, observer)
        value = FeedState.LOADING
    }

    private val phoneStatusObserver = Observer<Boolean> {
        onOnlineChanged(it)
    }

    private fun updateState(liveData: MutableLiveData<FeedState>) {
        // postValue delivers on a later main-thread pass, so the state lags its inputs briefly.
        liveData.postValue(computeState())
    }

    private fun computeState(): FeedState {
        fun isTemplatesLoading() = templatesLiveData.loadingLiveData.value ?: true
        fun noTemplates() = templatesLiveData.value.isNullOrEmpty()
        fun isPhoneOnline() = phoneOnlineLiveData.value ?: false
        fun hasError() = errorLiveData.value != null

        // The order sets priority: being offline beats an error, and an error beats loading.
        // Example: online, no error, loading, empty list gives LOADING, but loading with existing
        // items gives SHOW_FEED, so items stay visible during a page load. Unknown loading counts
        // as loading, and unknown connectivity counts as offline.
        return when {
            !isPhoneOnline() -> FeedState.NO_INTERNET
            hasError() -> FeedState.SERVER_DOWN
            isTemplatesLoading() && noTemplates() -> FeedState.LOADING
            else -> FeedState.SHOW_FEED
        }
    }

    private fun updateCategories(liveData: MutableLiveData<List<SingleCategoryUserTemplates>>) {
        // Both inputs need a value, so no categories are posted until the VIP status is known.
        val templates = templatesLiveData.value ?: return
        val isVip = userIapRepository.isVip.value ?: return

        liveData.postValue(
            templates.map {
                SingleCategoryUserTemplates(
                    it.name,
                    it.id,
                    isVip,
                    it.templateList.mapItems {
                        TemplateUiModel(it, isVip)
                    }
                )
            }
        )

    }

    private val disposables = CompositeDisposable()

    init {
        disposables.add(
            AndroidSchedulers.mainThread().scheduleDirect {
                phoneOnlineLiveData.observeForever(phoneStatusObserver)
            }
        )
        // Each error stays in errorLiveData, keeping the state SERVER_DOWN until retry posts null.
        templatesLiveData.errorSubject
            .subscribe {
                errorLiveData.postValue(it)
            }
            .addTo(disposables)
    }

    private fun onOnlineChanged(online: Boolean) {
        // Only coming online with an empty list starts a load.
        if (!online) return
        if (templatesLiveData.value.isNullOrEmpty()) {
            templatesLiveData.loadMore()
        }
    }

    override fun onCleared() {
        disposables.clear()
        phoneOnlineLiveData.removeObserver(phoneStatusObserver)
    }

    fun postError(throwable: Throwable) {
        errorLiveData.postValue(throwable)
    }

    /**
     * Unlike retry, this keeps any recorded error, so a SERVER_DOWN state remains.
     */
    fun refreshTemplates() {
        templatesLiveData.loadMore()
    }

    fun retry() {
        errorLiveData.postValue(null)
        templatesLiveData.loadMore()
    }
}
