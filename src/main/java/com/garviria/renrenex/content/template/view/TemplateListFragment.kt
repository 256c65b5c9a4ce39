/*
 * Shows a two-column grid of collage templates and turns taps into opening a project, a page
 * preview, a subscription pop-up or a result returned to the calling activity. The list content
 * and screen state come from the activity-scoped TemplateListViewModel, which is observed in
 * onViewCreated; updateUiBaseOnState switches between the list, progress bars and error panels.
 * Item clicks go to TemplateFeedViewModel, whose Rx streams then drive navigation. Errors from
 * TemplateCategoryViewModel are forwarded into the list model. View bindings and Rx subscriptions
 * live only between onCreateView and onDestroyView.
 */
package com.garviria.renrenex.content.template.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import binding.IconLabelBinding
import binding.IconLabelButtonBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.template.domain.TemplateCategoryViewModel
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.domain.TemplateListViewModel
import com.garviria.renrenex.content.template.domain.TemplateListViewModel.ListState as PageState
import com.garviria.renrenex.content.template.view.page.TemplatePagePreviewActivity
import com.garviria.renrenex.model.TemplateCollageProject
import com.garviria.renrenex.purchase.subscription.SubscriptionViewModel
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.ext.captureBitmap
import com.garviria.util.android.ext.compressToBytes
import com.garviria.util.android.livedata.invokeLoadMoreIfNeeded
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.observeIoObservable
import com.garviria.util.rxutil.observeIoSingle
import com.garviria.widget.recyclerview.MarginItemDecoration
import experiment.Experiment
import app.extras.FragmentBooleanArgument
import app.extras.FragmentIntArgument
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import logging.EventLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import resources.R
import template.select.TemplateClickEvent
import ui.binding.ContentListBinding
import ui.binding.TextPairBinding

class TemplateListFragment : Fragment() {

    /*
      Binding Views
     */
    private var binding: ContentListBinding? = null
    /**
     * The getter asserts non-null, so it may only be used between onCreateView and onDestroyView;
     * outside that window it throws.
     */
    private val fragmentBinding get() = binding!!

    /**
     * Points at an included layout of the main binding, assigned in onCreateView; the same
     * lifetime rule holds for the two sub-bindings below.
     */
    private var noResultBinding: TextPairBinding? = null
    private val noResultView get() = noResultBinding!!

    private var noInternetBinding: IconLabelBinding? = null
    private val noInternetView get() = noInternetBinding!!

    private var somethingWrongBinding: IconLabelButtonBinding? = null
    private val somethingWrongView get() = somethingWrongBinding!!

    /*
      Injected Properties
     */
    private val filteredViewModel: TemplateFeedViewModel by viewModel {
        parametersOf(isFromEditor)
    }

    /**
     * Koin activityViewModel shares one instance across the activity, so these parameters only
     * take effect when that instance is first created; values()[useCaseOrdinal] throws if the
     * argument is outside the enum range.
     */
    private val browseViewModel: TemplateListViewModel by activityViewModel {
        parametersOf(TemplateListViewModel.ListFilterMode.values()[useCaseOrdinal], null)
    }

    private val previewViewModel: TemplateCategoryViewModel by activityViewModel()

    private val errorLogger: EventLogger by inject()

    private val analyticsTracker: AnalyticsEvents by inject()

    /**
     * Only its isVariantB flag is read, to pick the click path in createItemClickListener.
     */
    private val dataCache: Experiment by inject {
        parametersOf("multipage_android")
    }

    private val storeView: ContentStoreIntents by inject()

    /**
     * Built during construction, but the click lambdas touch the view models only when invoked,
     * which happens only once the list is shown.
     */
    private val adapter: TemplateAdapter = TemplateAdapter(
        onClicked = createItemClickListener(),
        onLongPressed = createClickHandler()
    )

    private val disposables = CompositeDisposable()

    /*
      Arguments
     */
    private val useCaseOrdinal by FragmentIntArgument("arg_use_case", 0)
    private val isFromEditor by FragmentBooleanArgument("is_from_editor", false)


    /**
     * Returns the selected category name with emojis removed, or the literal text "null" when
     * there is no category or it has no name; this value is passed to analytics and selection
     * calls.
     */
    private fun getCategoryTitle() =
        browseViewModel.selectedCategory.value?.let { category ->
            category.name?.removeEmojis()
        } ?: "null"

    /**
     * Long-press handler: opens a preview dialog with the template's images and subscription
     * flags, and a tap in that dialog selects the template the same way a normal click does in the
     * non-variant path.
     */
    private fun createClickHandler(): (TemplateClickEvent) -> Unit =
        { clickEvent ->
            val fragment = TemplatePreviewDialogFragment.newInstance(
                clickEvent.template.mediumImage,
                clickEvent.template.getAnimatedThumbnailUrl(),
                clickEvent.template.isAvailableBySubscription(),
                clickEvent.isVipUser
            )
            fragment.onPreviewClick = {
                filteredViewModel.onTemplateSelected(clickEvent.templateId, clickEvent.isVipUser, getCategoryTitle())
            }

            fragment.show(childFragmentManager, null)
        }

    /**
     * Chooses between two paths: a subscription template in experiment variant B goes through a
     * screen snapshot and previewTemplate, whose result comes back through
     * observeOpenTemplatePreview to openPagePreview; every other case selects the template
     * directly.
     */
    private fun createItemClickListener(): (TemplateClickEvent) -> Unit =
        { clickEvent ->
            if (clickEvent.template.isAvailableBySubscription() && dataCache.isVariantB) {
                // Without a snapshot of the screen the template is not opened
                activity?.captureBitmap()?.let { bitmap ->
                    filteredViewModel.setSource(getCategoryTitle())
                    filteredViewModel.previewTemplate(
                        bitmap, clickEvent.templateId,
                        ""
                    )
                }
            } else {
                filteredViewModel.onTemplateSelected(clickEvent.templateId, clickEvent.isVipUser, getCategoryTitle())
            }
        }

    private fun setupRecyclerView() {
        with(fragmentBinding.itemList) {
            // With no item animator, submitted lists replace items without change animations.
            itemAnimator = null
            adapter = this@TemplateListFragment.adapter
            layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

            // Each spacing dimension is halved before being used as item margins; for example a
            // 16px large spacing yields 8px on the outer sides.
            val smallGap = resources.getDimensionPixelSize(R.dimen.template_item_spacing_small) / 2
            val bigGap = resources.getDimensionPixelSize(R.dimen.template_item_spacing_large) / 2
            addItemDecoration(
                MarginItemDecoration(
                    bigGap,
                    smallGap,
                    bigGap,
                    smallGap
                )
            )

            // When the number of items still below the visible area drops under 15, retry on the
            // list model is called to fetch more.
            setupScrollToLoadMore(
                minInvisibleThresholdToLoad = 15,
                loadMoreAction = browseViewModel::retry
            )
        }
    }

    private fun setupViews() {
        setupRecyclerView()

        // The retry button lives in the error panel; it is wired here because onViewCreated calls
        // setupViews after the bindings exist.
        somethingWrongView.button.setOnClickListener(::onRetryClicked)
    }

    /**
     * Retries both the list and the category model, since the error panel can be shown for a
     * failure in either.
     */
    private fun onRetryClicked(view: View) {
        browseViewModel.retryAfterError()
        previewViewModel.retryIfEmpty()
    }

    private fun navigateDrasaLor(project: TemplateCollageProject) {
        val context = context ?: return
        // Whether a filter is active decides both the funnel value logged below and whether the
        // filtered-template event is sent.
        val shouldLogSearchFunnel = browseViewModel.hasFilter.value ?: false

        val realFunnel =
            if (shouldLogSearchFunnel) EntryPoint.TemplateSearch.eventValue else EntryPoint.TemplateCategories.eventValue
        val categoryName = getCategoryTitle()

        // Shared tracking parameters are set before the project screen starts, so they are in
        // place for events logged from there.
        RecipeTracker.setCommonParams(
            from = realFunnel,
            source = "template",
            collageId = project.id.toString(),
            templateCategory = categoryName,
            isAnimated = project.hasAnimatedPage.toString(),
            isMultiPage = project.isMultiPage.toString()
        )
        if (shouldLogSearchFunnel) {
            // Sends the selected category, size filter and aspect-ratio filter names, each blank
            // when unset.
            val size = browseViewModel.selectedCategory.value?.name ?: ""
            val productType = browseViewModel.sizeFilter.value?.name ?: ""
            val frameType = browseViewModel.aspectRatioFilter.value?.name ?: ""
            analyticsTracker.openFilteredTemplate(size, productType, frameType)
        }

        // The intent is built asynchronously; a failure is logged and shown as a toast, and the
        // subscription is dropped with the view.
        storeView.createProjectIntent(context, project)
            .observeIoSingle()
            .subscribe({ intent ->
                startActivity(intent)
            }, { showOpenTemplateError(it) })
            .addTo(disposables)
    }

    /**
     * Editor flow: hands the template id back as a string extra with RESULT_OK and closes the
     * activity; nothing happens if the fragment is detached.
     */
    private fun finishWithTemplateResult(template: TemplateCollageProject) {
        val activity = activity ?: return
        val templateId = template.id.toString()
        val data = Intent().putExtra("params_template_id", templateId)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    /**
     * The error is logged even when the fragment is detached; only the toast is skipped then.
     */
    private fun showOpenTemplateError(error: Throwable) {
        errorLogger.logError(error)
        Toast.makeText(
            context ?: return,
            R.string.template_open_error,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Opens the page preview with the snapshot compressed into bytes as the blurred background,
     * and the same funnel rule as navigateDrasaLor.
     */
    private fun openPagePreview(project: TemplateCollageProject, bitmap: Bitmap) {
        val context = context ?: return

        val shouldLogSearchFunnel = browseViewModel.hasFilter.value ?: false

        val realFunnel =
            if (shouldLogSearchFunnel) EntryPoint.TemplateSearch.eventValue else EntryPoint.TemplateCategories.eventValue
        val searchTerm = getCategoryTitle()
        startActivity(
            TemplatePagePreviewActivity.createIntent(
                context = context,
                from = realFunnel,
                blurredBackgroundData = bitmap.compressToBytes(),
                uiData = TemplatePagePreviewActivity.UIDataModel.create(
                    project = project,
                    eventFrom = realFunnel,
                    eventSource = "template",
                    eventTemplateCategory = searchTerm
                )
            )
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 300 matches the request code used when the VIP pop-up is started in onViewCreated.
            300 -> {
                // A missing intent or extra is read as BackPressed; a stored ordinal outside the
                // enum range would throw in values()[result].
                val result =
                    data?.getIntExtra(
                        "extra_action",
                        SubscriptionViewModel.Action.BackPressed.ordinal
                    )
                        ?: SubscriptionViewModel.Action.BackPressed.ordinal
                val action = SubscriptionViewModel.Action.values()[result]
                when (action) {
                    SubscriptionViewModel.Action.BackPressed -> {
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Every branch sets all six views, so no panel from a previous state stays visible;
     * SERVER_MAINTENANCE hides all of them.
     */
    private fun updateUiBaseOnState(pageState: PageState) {
        val noInternetLayout = noInternetView.container
        val somethingWrongLayout = somethingWrongView.container
        when (pageState) {
            PageState.NO_INTERNET -> {
                noInternetLayout.isVisible = true
                fragmentBinding.itemList.isVisible = false
                fragmentBinding.footerProgress.visibility = View.GONE
                fragmentBinding.headerProgress.visibility = View.GONE
                noResultView.body.isVisible = false
                somethingWrongLayout.isVisible = false

            }
            PageState.NO_RESULT -> {
                // Logs the no-result event each time this state is delivered, including when the
                // observer re-delivers it after the view is recreated.
                analyticsTracker.showTemplateFilterNoResults()

                noInternetLayout.isVisible = false
                fragmentBinding.itemList.isVisible = false
                fragmentBinding.footerProgress.visibility = View.GONE
                fragmentBinding.headerProgress.visibility = View.GONE
                noResultView.body.isVisible = true
                somethingWrongLayout.isVisible = false
            }
            PageState.SOMETHING_WRONG -> {
                noInternetLayout.isVisible = false
                fragmentBinding.itemList.isVisible = false
                fragmentBinding.footerProgress.visibility = View.GONE
                fragmentBinding.headerProgress.visibility = View.GONE
                noResultView.body.isVisible = false
                somethingWrongLayout.isVisible = true
            }
            PageState.SERVER_MAINTENANCE -> {
                noInternetLayout.isVisible = false
                fragmentBinding.itemList.isVisible = false
                fragmentBinding.footerProgress.visibility = View.GONE
                fragmentBinding.headerProgress.visibility = View.GONE
                noResultView.body.isVisible = false
                somethingWrongLayout.isVisible = false
            }
            PageState.LOADING -> {
                noInternetLayout.isVisible = false
                fragmentBinding.itemList.isVisible = true
                noResultView.body.isVisible = false
                somethingWrongLayout.isVisible = false

                // footer progress while the list is empty, header progress once items are shown
                if (browseViewModel.templateItems.value.isNullOrEmpty()) {
                    fragmentBinding.footerProgress.visibility = View.VISIBLE
                    fragmentBinding.headerProgress.visibility = View.GONE
                } else {
                    fragmentBinding.footerProgress.visibility = View.GONE
                    fragmentBinding.headerProgress.visibility = View.VISIBLE
                }
            }
            PageState.SHOW_LIST -> {
                noInternetLayout.isVisible = false
                fragmentBinding.itemList.isVisible = true
                fragmentBinding.footerProgress.visibility = View.GONE
                fragmentBinding.headerProgress.visibility = View.GONE
                noResultView.body.isVisible = false
                somethingWrongLayout.isVisible = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The three panel bindings are taken from the main binding here; setupViews relies on them
        // being set first.
        binding = ContentListBinding.inflate(layoutInflater, container, false)
        noResultBinding = fragmentBinding.searchHeader
        noInternetBinding = fragmentBinding.headerSection
        somethingWrongBinding = fragmentBinding.filterSection
        return fragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear keeps the CompositeDisposable usable, so a recreated view can add new
        // subscriptions in onViewCreated.
        disposables.clear()
        binding = null
        noResultBinding = null
        noInternetBinding = null
        somethingWrongBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        val context = context ?: return

        // Observers use viewLifecycleOwner, so they stop with the view and are attached again for
        // a new view.
        browseViewModel.let { feed ->
            feed.templateItems.observe(viewLifecycleOwner) { list ->
                val immutableList = list.toList()

                adapter.submitList(immutableList)
                // Runs the load-more check again after each list update, with the same threshold
                // and action as the scroll listener, so loading is not triggered only by
                // scrolling.
                fragmentBinding.itemList.invokeLoadMoreIfNeeded(
                    minInvisibleThresholdToLoad = 15,
                    loadMoreAction = browseViewModel::retry
                )
            }

            feed.screenState.observe(viewLifecycleOwner) { pageState ->
                updateUiBaseOnState(pageState)
            }
        }

        // The Rx subscriptions below go into disposables, which are cleared in onDestroyView,
        // matching the LiveData observers' lifetime.
        filteredViewModel.let { templateList ->
            templateList.observeError().observeIoObservable()
                .subscribe { showOpenTemplateError(it) }
                .addTo(disposables)

            // Open-template events are split by isFromEditor: outside the editor they open the
            // project, inside it the following subscription returns a result instead.
            templateList.observeOpenTemplate().filter { !isFromEditor }.observeIoObservable()
                .subscribe { navigateDrasaLor(it) }
                .addTo(disposables)

            templateList.loadingState().observe(viewLifecycleOwner) { isLoading ->
                fragmentBinding.loadingIndicator.isVisible = isLoading
            }

            templateList.observeOpenTemplate().filter { isFromEditor }.observeIoObservable()
                .subscribe {
                    finishWithTemplateResult(it)
                }
                .addTo(disposables)

            templateList.loadingState().observe(viewLifecycleOwner) { isLoading ->
                fragmentBinding.loadingIndicator.isVisible = isLoading
            }

            templateList.observeOpenVipPage().observeIoObservable()
                .subscribe {
                    // Uses the context captured above; the result comes back through
                    // onActivityResult with request code 300.
                    val intent = VipPopUpActivity.createIntent(context, EntryPoint.TemplateCategories, it)
                    startActivityForResult(intent, 300)
                }
                .addTo(disposables)
        }

        filteredViewModel.observeOpenTemplatePreview().observeIoObservable()
            .subscribe { (project, bitmap) ->
                openPagePreview(project, bitmap)
            }
            .addTo(disposables)

        // Category-model errors are reported to the list model, so they reach the same screen
        // state and retry button as list errors.
        previewViewModel.errorSubject
            .subscribe { browseViewModel.reportError(it) }
            .addTo(disposables)
    }

    /**
     * Builds the fragment with its arguments under the same keys the argument delegates read.
     */
    companion object Factory {
        fun newInstance(
            useCaseOrdinal: Int,
            isFromEditor: Boolean
        ): TemplateListFragment {
            val fragment = TemplateListFragment()
            fragment.arguments = bundleOf(
                "arg_use_case" to useCaseOrdinal,
                "is_from_editor" to isFromEditor
            )
            return fragment
        }
    }
}
