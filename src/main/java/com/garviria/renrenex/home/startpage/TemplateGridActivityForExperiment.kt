/*
 * Shows a super template category as a full-screen tab pager of its sub-categories, opened on the
 * requested start category when one is given. onCreate inflates the binding before anything else
 * touches it, binds the category and then sets up drag-to-dismiss; a missing category extra
 * finishes the activity straight away. The drag, the close icon and back all go through the drag
 * layout, whose listener finishes with RESULT_CANCELED and no animation. The page tracker logs
 * category changes and is detached in onDestroy.
 */
package com.garviria.renrenex.home.startpage

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.extras.ActivitySerializableExtra
import app.extras.ActivityStringExtra
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.util.UiLogTag
import com.garviria.util.android.ext.finishWithoutAnimation
import com.garviria.util.debug.logDebug
import com.garviria.widget.util.PageSelectionTracker
import org.koin.android.ext.android.inject
import progress.ProgressListener
import template.category.SuperTemplateCategory
import ui.binding.TabPagerBinding
import ui.bundle.applyTabTextViews

class TemplateGridActivityForExperiment : FragmentActivity() {

    companion object
    private val superTemplateCategory by ActivitySerializableExtra<SuperTemplateCategory>(
        "super_template_category", null
    )
    private val startCategoryId by ActivityStringExtra("start_category_id")
    private val eventSender by inject<AnalyticsEvents>()

    /**
     * Every callback, including onStart and each progress step, finishes the activity, so any drag
     * movement ends it.
     */
    private val dismissListener = object : ProgressListener {
        override fun onStart() {
            dismiss()
        }

        override fun onProgress(totalScroll: Float) {
            dismiss()
        }

        override fun onEnd() {
            dismiss()
        }

        private fun dismiss() {
            finishCancelled()
        }
    }
    private fun setUpDragDismiss() {
        val dragLayout = dialogTemplateGridBinding.dragLayout
        dragLayout.addDismissListener(dismissListener)
        dragLayout.visibility = View.VISIBLE
        dragLayout.resetPosition()
        dialogTemplateGridBinding.icon.setOnClickListener(::onCloseClicked)
    }

    private fun onCloseClicked(view: View) {
        dialogTemplateGridBinding.dragLayout.dismiss()
    }

    private lateinit var dialogTemplateGridBinding: TabPagerBinding
    /**
     * Stays null when onCreate finished early, which the safe call in onDestroy allows for.
     */
    private var categoryPagerHelper: PageSelectionTracker? = null

    private fun bindCategory(superTemplateCategory: SuperTemplateCategory) {
        dialogTemplateGridBinding.title.text = superTemplateCategory.name

        val pagerAdapter = SuperTemplatePagerAdapter(supportFragmentManager).apply {
            setCategories(superTemplateCategory.categories)
        }
        val pager = dialogTemplateGridBinding.pager
        pager.adapter = pagerAdapter
        // Keeps three pages on each side alive, so nearby category grids are not rebuilt on every
        // swipe.
        pager.offscreenPageLimit = 3

        // Only jump when a start category was given; an unknown id yields -1
        startCategoryId?.let { id ->
            pager.currentItem = superTemplateCategory.categories.indexOfFirst { id == it.id }
        }

        categoryPagerHelper = PageSelectionTracker(pager).apply {
             // index is a pager position, and the adapter was filled from this same list, so it
             // maps to the category shown; the entry point is the action type's string form,
             // lowercased.
             setListener { actionType, index ->
                 val entryPoint = actionType.toString().lowercase()
                 val categoryName = superTemplateCategory.categories[index].name
                 eventSender.changeCategory(categoryName, entryPoint)
             }
        }

        val tabs = dialogTemplateGridBinding.categoryTab
        // Linked after the adapter is set, so the tabs take their titles from getPageTitle.
        tabs.setupWithViewPager(pager)
        tabs.applyTabTextViews(this)
    }

    private fun finishCancelled() {
        setResult(Activity.RESULT_CANCELED)
        finishWithoutAnimation()
    }

    override fun onBackPressed() {
        dialogTemplateGridBinding.dragLayout.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug(UiLogTag.tag, "[TemplateGridActivityForExperiment] startCategoryId=$startCategoryId,superTemplateCategory=${superTemplateCategory?.name}")

        overridePendingTransition(0, 0)
        dialogTemplateGridBinding = TabPagerBinding.inflate(layoutInflater)
        setContentView(dialogTemplateGridBinding.root)
        // The return inside run leaves onCreate itself, so setUpDragDismiss is skipped when the
        // extra is absent.
        bindCategory(superTemplateCategory ?: run {
            finish()
            return
        })
        setUpDragDismiss()
    }

    override fun onDestroy() {
        categoryPagerHelper?.detach()
        super.onDestroy()
    }

}
