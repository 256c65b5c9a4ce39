/*
 * Shows a vertical, over-scrolling list of template categories and routes template taps to a
 * carousel preview activity, long presses to a preview dialog, and chosen projects to the editor.
 * onCreateView inflates the bindings and onViewCreated builds the adapter, wires its callbacks and
 * starts observing the three Koin view models, so the adapter and observers exist only while a
 * view does. Feed state drives which of the list, progress bar and hint views is visible. Rx
 * subscriptions share one CompositeDisposable and the adapter shares destroySignal, and
 * onDestroyView releases both before nulling every binding.
 */
package com.garviria.renrenex.ui.template

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import binding.IconLabelBinding
import binding.IconLabelButtonBinding
import collage.EditorFlow
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.content.template.domain.FeedState
import com.garviria.renrenex.content.template.domain.TemplateCategoryViewModel
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.domain.TemplateStateViewModel
import com.garviria.renrenex.content.template.view.TemplateCategoryHolder
import com.garviria.renrenex.content.template.view.TemplateCategoryListAdapter
import com.garviria.renrenex.content.template.view.TemplatePreviewDialogFragment
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.TemplateCollageProject
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.ui.template.preview.TemplateCarouselPreviewActivity
import com.garviria.renrenex.ui.template.preview.TemplatePreviewParams
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.view.ScrollToCenterLayoutManager
import template.select.TemplateClickEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.CompletableSubject
import app.binding.HintViewBinding2
import app.binding.TemplateCategoryBinding
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import scope.util.ScopedDataHolder

class TemplateFeedFragment : Fragment() {
    private val feedViewModel by viewModel<TemplateStateViewModel>()
    /**
     * Obtained with sharedViewModel, so selectCategory calls and errorSubject are shared with the
     * host activity and its other fragments rather than owned by this fragment.
     */
    private val templateFeedViewModel by sharedViewModel<TemplateCategoryViewModel>()
    private val categoryViewModel by viewModel<TemplateFeedViewModel> {
        parametersOf(false)
    }
    private val editorProtocol by inject<EditorProtocol>()

    /**
     * Cleared rather than disposed in onDestroyView, so the same composite still accepts
     * subscriptions when the view is recreated.
     */
    private val disposables = CompositeDisposable()
    /**
     * Completed in onDestroyView and replaced in onViewCreated, because a completed subject stays
     * completed and a recreated adapter would otherwise see the end signal at once.
     */
    private var destroySignal = CompletableSubject.create()

    private var viewBinding: TemplateCategoryBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView nulls the binding, so it's used
     * only while a view exists.
     */
    private val requireBinding get() = viewBinding!!

    private var emptyStateBinding: IconLabelBinding? = null
    private val requireEmptyStateBinding get() = emptyStateBinding!!

    private var noInternetBinding: HintViewBinding2? = null
    private val requireNoInternetBinding get() = noInternetBinding!!

    private var loadingStateBinding: IconLabelButtonBinding? = null
    private val requireLoadingStateBinding get() = loadingStateBinding!!

    private lateinit var categoryAdapter: TemplateCategoryListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = TemplateCategoryBinding.inflate(layoutInflater)
        // The hint fields are mapped crosswise: emptyStateBinding holds noInternetHint, and the
        // NO_INTERNET branch below makes that view visible.
        emptyStateBinding = requireBinding.noInternetHint
        noInternetBinding = requireBinding.emptyHint
        // loadingStateBinding holds somethingWrongHint; its button triggers onRetryClicked and its
        // root is shown only for SERVER_DOWN.
        loadingStateBinding = requireBinding.somethingWrongHint
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireBinding.categoriesList) {
            setLayoutManager(ScrollToCenterLayoutManager(context, RecyclerView.VERTICAL, false))
        }

        // Enable the vertical over-scroll effect on the list.
        OverScrollDecoratorHelper.setUpOverScroll(
            requireBinding.categoriesList.recyclerView,
            OverScrollDecoratorHelper.ORIENTATION_VERTICAL
        )

        // Created before the adapter so the adapter gets the subject that this view's
        // onDestroyView will complete.
        destroySignal = CompletableSubject.create()
        categoryAdapter = TemplateCategoryListAdapter(
            Glide.with(requireActivity()),
            destroySignal,
            viewLifecycleOwner,
            onTemplateClicked = { clickEvent: TemplateClickEvent ->
                openCategoryPreview(clickEvent.categoryName ?: "", clickEvent.template)
            },
            onTemplateLongPress = { clickEvent: TemplateClickEvent ->
                showTemplateDialog(clickEvent.categoryName ?: "", clickEvent.template)
            },
            onSeeAllClicked = { category ->
                templateFeedViewModel.selectCategory(category)
            }
        )
        requireBinding.categoriesList.adapter = categoryAdapter
        with(requireBinding.categoriesList.recyclerView) {
            // Asks the templates LiveData for the next page as the list scrolls, with the
            // threshold set to 10; the returned subscription goes into disposables so it ends with
            // the view.
            setupScrollToLoadMore(minInvisibleThresholdToLoad = 10) {
                feedViewModel.templatesLiveData.loadMore()
            }
                .addTo(disposables)
        }

        // Retry button.
        requireLoadingStateBinding.button.setOnClickListener(::onRetryClicked)
        // Starting visibility before the first state arrives: the list container and the
        // full-screen progress bar are shown, the hint hidden.
        requireNoInternetBinding.root.visibility = View.GONE
        requireBinding.feedListContainer.visibility = View.VISIBLE
        requireBinding.progressBar.visibility = View.VISIBLE

        observeErrors()
        observeViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions are dropped and destroySignal completed before the list and bindings are
        // torn down, so no late callback touches a nulled binding.
        disposables.clear()
        destroySignal.onComplete()
        requireBinding.categoriesList.removeMoreListener()
        requireBinding.categoriesList.clear()
        viewBinding = null
        emptyStateBinding = null
        noInternetBinding = null
        loadingStateBinding = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only the carousel request, and only when both the template id and category id
        // extras are present; a missing extra ends the method quietly.
        if (requestCode == CAROUSEL_PREVIEW_RESULT && data != null) {
            val templateId = data.getStringExtra("result_selected_template_id") ?: return
            val categoryId = data.getStringExtra("result_category_id") ?: return
            selectTemplateInCategory(categoryId, templateId)
        }
    }

    private fun observeViewModels() {
        // Emits a project once a template is picked; navigateDrasaLor turns it into an editor
        // launch.
        categoryViewModel.observeOpenTemplate()
            .observeMainObservable()
            .subscribe(::navigateDrasaLor)
            .addTo(disposables)

        categoryViewModel.observeOpenVipPage()
            .observeMainObservable()
            .subscribe { name: String ->
                context?.let {
                    startActivity(
                        VipPopUpActivity.createIntent(
                            it,
                            EntryPoint.TemplateFeedVipTemplate,
                            name
                        )
                    )
                }
            }
            .addTo(disposables)

        feedViewModel.categoriesLiveData.observe(viewLifecycleOwner) {
            categoryAdapter.submitList(it)
        }

        feedViewModel.templatesLiveData.loadingLiveData.observe(viewLifecycleOwner) {
            // The bottom "more" progress shows only while a page loads and some templates are
            // already listed; the first load relies on the full-screen progress bar driven by
            // state instead.
            if (it && !feedViewModel.templatesLiveData.value.isNullOrEmpty()) {
                requireBinding.categoriesList.showMoreProgress()
            } else {
                requireBinding.categoriesList.hideMoreProgress()
            }
        }
        feedViewModel.state.observe(viewLifecycleOwner) {
            // Each state sets all four views, so exactly one of feed, server-down hint or
            // no-internet hint is visible; the progress bar appears only with LOADING.
            when (it) {
                FeedState.SHOW_FEED -> {
                    requireBinding.categoriesList.visibility = View.VISIBLE
                    requireBinding.progressBar.visibility = View.GONE
                    requireEmptyStateBinding.root.visibility = View.GONE
                    requireLoadingStateBinding.root.visibility = View.GONE
                }
                FeedState.LOADING -> {
                    requireBinding.categoriesList.visibility = View.VISIBLE
                    requireBinding.progressBar.visibility = View.VISIBLE
                    requireEmptyStateBinding.root.visibility = View.GONE
                    requireLoadingStateBinding.root.visibility = View.GONE
                }
                FeedState.SERVER_DOWN -> {
                    requireBinding.categoriesList.visibility = View.GONE
                    requireBinding.progressBar.visibility = View.GONE
                    requireEmptyStateBinding.root.visibility = View.GONE
                    requireLoadingStateBinding.root.visibility = View.VISIBLE
                }
                FeedState.NO_INTERNET -> {
                    requireBinding.categoriesList.visibility = View.GONE
                    requireBinding.progressBar.visibility = View.GONE
                    requireEmptyStateBinding.root.visibility = View.VISIBLE
                    requireLoadingStateBinding.root.visibility = View.GONE
                }
            }
        }
    }

    private fun observeErrors() {
        // Both error streams feed one postError call, so errors from the shared view model and
        // this fragment's category view model reach the same state handling; there's no observeOn
        // here.
        Observable.merge(templateFeedViewModel.errorSubject, categoryViewModel.observeError())
            .subscribe(feedViewModel::postError)
            .addTo(disposables)
    }

    private fun onRetryClicked(view: View) {
        // Both view models retry: the shared one only when it holds nothing yet, then the feed
        // itself.
        templateFeedViewModel.retryIfEmpty()
        feedViewModel.retry()
    }

    private fun showTemplateDialog(categoryName: String, template: TemplateModel) {
        val dialogFragment = TemplatePreviewDialogFragment.newInstance(
            template.mediumImage,
            template.getAnimatedThumbnailUrl(),
            template.isAvailableBySubscription(),
            categoryViewModel.isVipUser()
        ).apply {
            // Selecting from the dialog goes through the same onTemplateSelected path, whose
            // result arrives as observeOpenTemplate or observeOpenVipPage.
            onPreviewClick = {
                categoryViewModel.onTemplateSelected(
                    template.id,
                    template.isAvailableBySubscription(),
                    categoryName
                )
            }
        }
        dialogFragment.show(parentFragmentManager, null)
    }

    private fun openCategoryPreview(categoryName: String, template: TemplateModel) {
        // Categories are matched by display name, not id; if the list isn't loaded yet or nothing
        // matches, no preview opens.
        val category = feedViewModel.categoriesLiveData
            .value
            ?.find { it.displayName == categoryName }
            ?: return

        // The category and tapped template id go into the named scope before the activity is
        // started, so they are in place when the intent is launched.
        ScopedDataHolder.openScope(
            "template_category_preview",
            TemplatePreviewParams(
                category,
                template.id
            )
        )

        // Started for result with CAROUSEL_PREVIEW_RESULT so onActivityResult can scroll to the
        // template the user ended on.
        startActivityForResult(
            TemplateCarouselPreviewActivity.createIntent(requireContext(), EntryPoint.TemplateFeed.eventValue),
            CAROUSEL_PREVIEW_RESULT
        )
    }

    private fun selectTemplateInCategory(categoryId: String, templateId: String) {
        // Scrolling happens only when the category row is currently laid out: findViewByPosition
        // returns null for an off-screen position, and a holder of another type is skipped by the
        // safe cast.
        val categoryPosition = categoryAdapter
            .findCategoryPosition(categoryId) ?: return
        (
            requireBinding.categoriesList.recyclerView
                ?.layoutManager
                ?.findViewByPosition(categoryPosition)
                ?.let { requireBinding.categoriesList.recyclerView?.getChildViewHolder(it) } as? TemplateCategoryHolder
            )
            ?.scrollToTemplate(templateId)
    }

    private fun navigateDrasaLor(project: TemplateCollageProject) {
        // Tracker parameters are set before the editor intent is built, tagging this launch as
        // coming from the template feed.
        RecipeTracker.setCommonParams(
            from = "template feed",
            source = "template",
            collageId = project.id.toString(),
            templateCategory = categoryViewModel.featuredSource(),
            isAnimated = project.hasAnimatedPage.toString(),
            isMultiPage = project.isMultiPage.toString()
        )
        requireContext().let {
            // The intent is built through subscribeIoObserveMainSingle and the subscription joins
            // disposables, so a build still pending when the view is destroyed never starts the
            // editor.
            editorProtocol.createEditorIntent(it, project, EditorFlow.TEMPLATE.label)
                .subscribeIoObserveMainSingle()
                .subscribe { intent -> startActivity(intent) }
                .addTo(disposables)
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult for the carousel preview result.
         */
        private const val CAROUSEL_PREVIEW_RESULT = 200
    }
}
