/*
 * Shows one row per template category, each row a TemplateCategoryHolder built with the shared
 * Glide RequestManager, lifecycle Completable and owner, the see-all and template callbacks, and
 * the selection and scroll-to-template streams. Rows are diffed with TemplateItemDiffCallback.
 * Binding hands the category model to the holder, and recycling runs the base handling before
 * calling unbind. Every holder gets the same observables, so all rows see the same selection and
 * scroll events.
 */
package com.garviria.renrenex.content.template.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import app.templates.SingleCategoryUserTemplates
import com.bumptech.glide.RequestManager
import io.reactivex.Completable
import io.reactivex.Observable
import template.select.TemplateClickEvent
import template.select.TemplateSelection
import ui.resources.LayoutIds

class TemplateCategoryListAdapter(
    private val requestManager: RequestManager,
    private val lifecycleCompletable: Completable,
    private val lifeCycleOwner: LifecycleOwner,
    private val onTemplateClicked: (TemplateClickEvent) -> Unit = NoOpTemplateClickHandler,
    private val onTemplateLongPress: (TemplateClickEvent) -> Unit = NoOpTemplateLongPressHandler,
    private val onSeeAllClicked: (SingleCategoryUserTemplates) -> Unit,
    private val selectedTemplateObservable: Observable<TemplateSelection> = Observable.just(TemplateSelection.EMPTY),
    private val scrollToTemplateEventObservable: Observable<TemplateSelection> =
        Observable.just(TemplateSelection.EMPTY)
) : ListAdapter<SingleCategoryUserTemplates, TemplateCategoryHolder>(TemplateItemDiffCallback()) {

    /**
     * Linear scan of the current list by id. It returns the first matching index, such as 2 when
     * the third item's id equals categoryId. It returns null when nothing matches or the list is
     * empty.
     */
    fun findCategoryPosition(categoryId: String): Int? {
        for (i in 0 until itemCount) {
            if (categoryId == getItem(i).id) return i
        }

        return null
    }

    override fun onBindViewHolder(holder: TemplateCategoryHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateCategoryHolder {
        val context = parent.context

        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.itemTemplateCategory, parent, false)

        return TemplateCategoryHolder(
            view,
            requestManager,
            lifecycleCompletable,
            lifeCycleOwner,
            onSeeAllClicked,
            onTemplateClicked,
            onTemplateLongPress,
            selectedTemplateObservable = selectedTemplateObservable,
            scrollToTemplateEventObservable = scrollToTemplateEventObservable
        )
    }

    override fun onViewRecycled(holder: TemplateCategoryHolder) {
        super.onViewRecycled(holder)

        holder.unbind()
    }

    internal object NoOpTemplateClickHandler : (TemplateClickEvent) -> Unit {
        override fun invoke(it: TemplateClickEvent) {}
    }

    internal object NoOpTemplateLongPressHandler : (TemplateClickEvent) -> Unit {
        override fun invoke(it: TemplateClickEvent) {}
    }
}
