/*
 * Backs the template picker. Between start() and stop() it merges the repository's paged category
 * list with subscription changes and pushes per-category UI models to categories. Clicks on locked
 * templates become ShowVipPopupEvent, and other clicks become a TemplateSelection. Each selection
 * is looked up to its first collage on selectionResults. Filter selections pass straight through
 * to filterSelections, and resetSearch sends an empty request to the search bar widget.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.mapItems
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.rxutil.combineWith
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import collage.CollageScrap
import rxextensions.shareLatest
import a9.loadFirstCollage
import template.select.TemplateClickEvent
import template.select.TemplateCollageItem
import template.select.TemplateSelection
import app.templates.SingleCategoryUserTemplates
import app.templates.TemplateUiModel

class TemplatePickerPresenter(
    val searchBarWidget: TemplateSearchBarPresenter,
    private val templateRepository: TemplateRepository,
    private val userIapRepository: PurchaseRepository
) : CollageScrap {

    /**
     * A completed CompletableSubject cannot be reset, so start() makes a new one.
     */
    private var stopSignal = CompletableSubject.create()

    private val selectionSubject = BehaviorSubject.create<TemplateSelection>()
    val selections: Observable<TemplateSelection> = selectionSubject.hide()

    /**
     * switchMapMaybe drops the lookup for an older selection once a newer one arrives, and a
     * failed load becomes an empty Maybe, so one error neither ends the stream nor emits a result.
     */
    val selectionResults: Observable<TemplateCollageItem> = selections
        .switchMapMaybe { selection ->
            templateRepository
                .loadFirstCollage(selection)
                .onErrorResumeNext(Maybe.empty())
        }
        .shareLatest()

    private val categoriesSubject = BehaviorSubject.create<List<SingleCategoryUserTemplates>>()
    /**
     * Returns the subject itself rather than a hidden view, so callers can push lists as well as
     * read them; start() feeds it the same way.
     */
    val categories: BehaviorSubject<List<SingleCategoryUserTemplates>> get() = categoriesSubject

    private val filterSubject = BehaviorSubject.create<TemplateSelection>()
    val filterSelections = filterSubject.hide()

    private val clickSubject = BehaviorSubject.create<ShowVipPopupEvent>()

    /**
     * Emits when a locked template is clicked.
     */
    val vipPopupEvents = clickSubject.hide()

    /**
     * Current template selection, or null if none has been made yet.
     */
    val currentSelection: TemplateSelection?
        get() = selectionSubject.value

    /**
     * Emits EMPTY rather than clearing, so currentSelection becomes EMPTY, not null, and
     * selectionResults runs a lookup for it.
     */
    fun clearSelection() {
        selectionSubject.onNext(TemplateSelection.EMPTY)
    }

    /**
     * Returns the id, not the name, of the first category whose currently loaded items include
     * templateId. It returns null when no list has arrived yet or when no loaded page holds the
     * template.
     */
    private fun findCategoryName(templateId: String): String? {
        return categoriesSubject.value?.firstOrNull { category ->
            category.templateList.getCurrentItems().any { it.templateModel.id == templateId } == true
        }?.id
    }

    /**
     * Created once per presenter, so refreshTemplates pages the same list that start() observes.
     */
    private val templateLiveData = templateRepository.categoryListLiveData()

    fun refreshTemplates() {
        // Does nothing once the repository reports no further pages.
        if (!templateLiveData.hasMore()) {
            return
        }
        templateLiveData.loadMore()
    }

    fun resetSearch() {
        searchBarWidget.requestTemplates(PickTemplateRequest.EMPTY)
    }

    fun onTemplateClicked(clickEvent: TemplateClickEvent) {
        // A locked click only raises the popup event and returns, so the current selection and
        // selectionResults stay unchanged.
        if (clickEvent.isLocked) {
            clickSubject.onNext(
                ShowVipPopupEvent(
                    from = EntryPoint.TemplatePicker,
                    bundleId = clickEvent.templateId
                )
            )
            return
        }
        selectionSubject.onNext(
            TemplateSelection(
                categoryId = clickEvent.categoryId ?: findCategoryName(clickEvent.templateId),
                templateId = clickEvent.templateId,
                clickEvent = clickEvent
            )
        )
    }

    fun onTemplateSelected(selection: TemplateSelection) {
        filterSubject.onNext(selection)
    }

    override fun start() {
        stopSignal = CompletableSubject.create()
        // Each new category list or VIP change rebuilds every category and template model with the
        // latest VIP flag, for example marking all templates as VIP after a purchase.
        templateLiveData.toObservable()
            .combineWith(userIapRepository.subscriptionChanges)
            .map { (categoryList, isVip) ->
                categoryList.map { category ->
                    SingleCategoryUserTemplates(
                        name = category.name,
                        id = category.id,
                        isVipUser = isVip,
                        templateList = category.templateList.mapItems { template ->
                            TemplateUiModel(
                                templateModel = template,
                                isVipUser = isVip
                            )
                        }
                    )
                }
            }
            .subscribeUntil(stopSignal) { categories.onNext(it) }
    }

    override fun stop() {
        // Ends the subscription made in start(); a later start() builds a new signal and a new
        // subscription.
        stopSignal.onComplete()
    }
}
