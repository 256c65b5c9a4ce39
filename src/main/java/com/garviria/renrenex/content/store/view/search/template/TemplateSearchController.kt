/*
 * Epoxy model that shows template search results as a two-column staggered grid in its holder, or
 * a no-result view when the list is null or empty. Callers set templates and the two click
 * callbacks before Epoxy binds. bind then builds a new adapter from those callbacks, stores it on
 * the holder, attaches it to the holder's RecyclerView and submits the list.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.content.template.view.TemplateAdapter
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.android.ext.dpToPx
import template.select.TemplateClickEvent
import resources.LayoutIds
import app.templates.TemplateUiModel
import ui.LinearSpacingItemDecoration

abstract class TemplateSearchController : EpoxyModelWithHolder<TemplateSearchHolder>() {
    override fun getDefaultLayout() = LayoutIds.templateSearchList

    var templates: List<TemplateUiModel>? = null

    var imageLoader: ResourcerManager? = null

    /**
     * No-op defaults let bind build the adapter even when the caller never sets a handler.
     */
    var onTemplateClick: (TemplateClickEvent) -> Unit = {}
    var onTemplateLongClick: (TemplateClickEvent) -> Unit = {}

    override fun createNewHolder() = TemplateSearchHolder()

    override fun bind(holder: TemplateSearchHolder) {
        with(holder) {
            val listAdapter = TemplateAdapter(onTemplateClick, onTemplateLongClick)
            templateListAdapter = listAdapter

            recyclerView.apply {
                adapter = templateListAdapter
                layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                // Holders are reused across binds, so this check stops each rebind from adding
                // another spacing decoration.
                if (itemDecorationCount == 0) {
                    addItemDecoration(
                        LinearSpacingItemDecoration(
                            16.dpToPx(),
                            RecyclerView.VERTICAL
                        )
                    )
                }
            }

            listAdapter.submitList(templates)
            // A null list and an empty list both show the no-result view, because
            // null?.isNotEmpty() == true evaluates to false.
            noResultView.visibility = if (templates?.isNotEmpty() == true) View.GONE else View.VISIBLE
        }
    }
}
