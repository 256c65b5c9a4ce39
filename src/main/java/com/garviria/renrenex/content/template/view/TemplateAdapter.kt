/*
 * Shows TemplateUiModel items as image cards and turns taps on each card into TemplateClickEvent
 * callbacks. Every bind drops the holder's previous click subscription from both the map and the
 * composite before subscribing again, so each holder has at most one live click stream, while long
 * presses go through a plain listener that is simply replaced. The holders load the images
 * themselves; the adapter keeps every holder it creates so that on detach it can clear their
 * images and then clear the composite.
 */
package com.garviria.renrenex.content.template.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ui.binding.ImageCardsBinding
import com.garviria.util.rxutil.observeMainObservable
import com.jakewharton.rxbinding2.view.RxView
import template.select.TemplateClickEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import resources.ViewIds
import app.templates.TemplateUiModel
import app.templates.TemplateDiffCallback

class TemplateAdapter(
    private val onClicked: (TemplateClickEvent) -> Unit = { _ -> },
    private val onLongPressed: (TemplateClickEvent) -> Unit = { _ -> },
) : ListAdapter<TemplateUiModel, TemplateViewHolder>(TemplateDiffCallback()) {
    // Filled only by onCreateViewHolder and read only on detach, so it holds every holder created,
    // recycled or not.
    private val viewHolders = mutableListOf<TemplateViewHolder>()
    private val disposables = CompositeDisposable()
    // Keyed by holder so a rebind can find and drop the subscription made by that holder's
    // previous bind.
    private val clickSubscriptions = HashMap<TemplateViewHolder, Disposable>()

    init {
        // Stable ids need getItemId, which maps an item to the same Long as long as its template
        // id is unchanged.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).templateModel.id.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val model = getItem(position)


        // setup click and long click
        val cardView = holder.itemView.findViewById<View>(ViewIds.templateContainer)
        val event = TemplateClickEvent(template = model.templateModel, isVipUser = model.isVipUser)
        // CompositeDisposable.remove also disposes, so the stream from the last bind stops;
        // without this a rebound card would fire both the old and the new event.
        clickSubscriptions.remove(holder)?.let { disposables.remove(it) }
        // throttleFirst passes the first tap and drops the rest for 500 ms, so a double tap gives
        // one onClicked call.
        clickSubscriptions[holder] = RxView.clicks(cardView).throttleFirst(
            500L, TimeUnit.MILLISECONDS
        )
            .observeMainObservable()
            .subscribe { onClicked(event) }
            .addTo(disposables)
        // Returning true consumes the long press, so the view does not also deliver a click for
        // it.
        cardView.setOnLongClickListener {
            onLongPressed(event)
            true
        }

        holder.bind(model)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val binding = ImageCardsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder = TemplateViewHolder(binding)
        viewHolders.add(holder)
        return holder
    }

    override fun onViewRecycled(holder: TemplateViewHolder) {
        holder.recycle()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        try {
            // The first IllegalArgumentException ends the loop, so holders after it keep their
            // images.
            viewHolders.forEach { it.clearImage() }
        } catch (e: IllegalArgumentException) {
            // ignored
        }

        // Clearing disposes the current click subscriptions; the composite still accepts the ones
        // from further binds.
        disposables.clear()
    }
}
