/*
 * Shows a horizontal list of templates found by a search, with an optional category title, and
 * forwards template clicks and back presses to a bound TemplateSearchPresenter. bind() sets up the
 * RecyclerView and back button, then showTemplates() fills the list and scrollToTemplate() moves
 * to an entry in it. release() completes destroySubject and drops the presenter, after which
 * clicks are ignored because every call to it goes through a null-safe access.
 */
package com.garviria.renrenex.editor.templatepicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import com.bumptech.glide.Glide
import template.select.TemplateClickEvent
import com.garviria.renrenex.content.template.view.CategoryTemplateAdapter
import com.garviria.renrenex.editor.templatepicker.domain.TemplateSearchPresenter
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.isNotNullOrEmpty
import databinding.TemplateSearchBinding
import io.reactivex.subjects.CompletableSubject
import app.templates.TemplateUiModel
import ui.LinearSpacingItemDecoration

class HalfTemplateSearchView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    // region setup

    private val binding = TemplateSearchBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private val destroySubject = CompletableSubject.create()
    /**
     * Created at construction, so showTemplates and scrollToTemplate can use it even before
     * bind().
     */
    private val adapter = CategoryTemplateAdapter(
        Glide.with(context),
        onTemplateClicked = this::onTemplateClicked,
    )

    private var widget: TemplateSearchPresenter? = null

    private fun onTemplateClicked(clickEvent: TemplateClickEvent) {
        widget?.onTemplateClicked(clickEvent)
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = this@HalfTemplateSearchView.adapter
            // Puts 16 dp between neighbouring items along the horizontal axis.
            addItemDecoration(LinearSpacingItemDecoration(16.dpToPx(), 0))
        }
    }

    private fun setupBackButton() {
        binding.backButton.setDebouncedOnClickListener {
            widget?.handleBackPress()
        }
    }

    fun bind(widget: TemplateSearchPresenter) {
        this.widget = widget

        setupRecyclerView()
        setupBackButton()
    }

    // endregion

    // region basic functions

    fun scrollToTemplate(templateId: String) {
        // indexOfFirst returns -1, equal to NO_POSITION, when no template has that id, so the
        // method returns without scrolling; a match at index 4 scrolls straight to position 4.
        val index = adapter.currentList
            .indexOfFirst { it.templateModel.id == templateId }
            .takeIf { it != RecyclerView.NO_POSITION }
            ?: return

        binding.recyclerView.scrollToPosition(index)
    }

    fun showTemplates(categoryName: String?, templates: List<TemplateUiModel>) {
        // A null or empty name clears the title and hides its container with GONE, so it takes no
        // space in the layout.
        if (categoryName.isNotNullOrEmpty()) {
            binding.categoryTitle.text = categoryName
            binding.titleContainer.visibility = View.VISIBLE
        } else {
            binding.categoryTitle.text = ""
            binding.titleContainer.visibility = View.GONE
        }
        // The list is replaced, not appended to.
        adapter.submitList(templates)
    }

    fun release() {
        destroySubject.onComplete()
        // Later clicks and back presses reach no presenter.
        widget = null
    }

    // endregion
}
