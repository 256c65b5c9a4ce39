/*
 * Shows the template list for one category as a drag-to-dismiss sheet: the launching intent
 * carries the category and an editor flag, onCreate hosts a TemplateListFragment in the content
 * container, and the view model's category name fills the title. Back press and the close image
 * call the drag layout's dismiss rather than finishing directly; the activity finishes from the
 * drag listener, which sets RESULT_CANCELED and skips the exit animation. With no category it
 * finishes at once, before the fragment or view model is created.
 */
package com.garviria.renrenex.content.template.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.template.domain.TemplateListViewModel
import com.garviria.renrenex.util.UiLogTag
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.debug.logDebug
import ui.binding.ElasticLayoutBinding
import app.extras.ActivityBooleanExtra
import app.extras.ActivityParcelableExtra
import app.extras.ActivityStringExtra
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import progress.ProgressListener
import res.ViewIds

class TemplateGridActivity : FragmentActivity() {

    companion object {
        private const val EXTRA_KEY_CATEGORY = "initial_category"
        private const val EXTRA_KEY_CUSTOM_FROM = "custom_from"
        private const val EXTRA_KEY_IS_FROM_EDITOR = "is_from_editor"

        /**
         * Only the category and editor flag are written here, so a screen opened this way reads
         * customFrom as its empty-string default.
         */
        fun createIntent(
            context: Context,
            category: TemplateCategory,
            isFromEditor: Boolean = false
        ): Intent {
            val intent = Intent(context, TemplateGridActivity::class.java)
            intent.putExtra(EXTRA_KEY_CATEGORY, category)
            intent.putExtra(EXTRA_KEY_IS_FROM_EDITOR, isFromEditor)
            return intent
        }
    }

    private val category: TemplateCategory? by ActivityParcelableExtra(EXTRA_KEY_CATEGORY, null)

    private val displayMode = TemplateListViewModel.ListFilterMode.SHOW_CATEGORY

    /**
     * Koin builds the model lazily on first access, which is observeTitle in onCreate after the
     * null-category check, so onCreate only reaches it with a non-null category.
     */
    private val viewModel: TemplateListViewModel by viewModel { parametersOf(displayMode, category) }

    private lateinit var dialogTemplateGridBinding: ElasticLayoutBinding

    private val customFrom by ActivityStringExtra(EXTRA_KEY_CUSTOM_FROM, "")

    private val isFromEditor by ActivityBooleanExtra(EXTRA_KEY_IS_FROM_EDITOR, false)

    private var titleShown = false

    override fun onBackPressed() {
        dialogTemplateGridBinding.dragLayout.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug(UiLogTag.TAG, "[TemplateGridActivity] $category")
        // Zero resources turn off the enter transition, matching finishWithoutAnimation on the way
        // out.
        overridePendingTransition(0, 0)
        // The binding is assigned before the null-category exit, so onBackPressed can use the
        // lateinit property even when the activity is finishing early.
        dialogTemplateGridBinding = ElasticLayoutBinding.inflate(layoutInflater).also { setContentView(it.rootView) }
        if (category == null) {
            finish()
            return
        }

        supportFragmentManager
            .beginTransaction()
            .replace(
                ViewIds.contentFragment,
                TemplateListFragment.newInstance(displayMode.ordinal, isFromEditor)
            )
            .commit()

        setupDialog()
        observeTitle()
    }

    private fun finishWithCancel() {
        setResult(RESULT_CANCELED)
        ActivityUtils.finishWithoutAnimation(this)
    }

    private fun setupDialog() {
        val dragLayout = dialogTemplateGridBinding.dragLayout
        // dragListener is a property initialised when the activity is constructed, so it already
        // exists here even though it is declared further down.
        dragLayout.addDismissListener(dragListener)
        dragLayout.visibility = View.VISIBLE
        dragLayout.resetPosition()

        dialogTemplateGridBinding.image.setOnClickListener { dialogTemplateGridBinding.dragLayout.dismiss() }
    }

    // Any drag-dismiss callback closes the screen without a result.
    private val dragListener = object : ProgressListener {
        override fun onStart() = dismissFromDrag()

        override fun onProgress(totalScroll: Float) = dismissFromDrag()

        override fun onEnd() = dismissFromDrag()

        private fun dismissFromDrag() {
            finishWithCancel()
        }
    }

    private fun observeTitle() {
        viewModel.categoryName.observe(this) {
            dialogTemplateGridBinding.title.text = it
            if (!titleShown) {
                titleShown = true
            }
        }
    }
}
