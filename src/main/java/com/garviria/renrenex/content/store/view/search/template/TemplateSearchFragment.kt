/*
 * Runs the template search screen. One list, driven by an Epoxy controller, shows recent terms and
 * categories. A separate results view shows search results. The click lambdas are built here and
 * passed to both the controller and the results view; they update the shared search view models
 * and log analytics. UI state from TemplateSearchViewModel is held back until the fragment is
 * resumed, then goes to the controller and decides which of the two views is visible. Store
 * subjects are subscribed on the main thread for as long as the view exists. onViewCreated sets up
 * both lists before the observers start.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.OnModelClickListener
import androidx.fragment.app.Fragment
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.template.TemplateSearchViewModel
import com.garviria.renrenex.content.store.view.search.SearchTermModel
import com.garviria.renrenex.content.store.view.search.addModelsChangedListener
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.view.TemplateListActions
import com.garviria.renrenex.content.template.view.TemplatePreviewDialogFragment
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.livedata.deferUntilTrue
import com.garviria.util.removeEmojis
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.binding.TemplateSearchBinding
import app.extras.FragmentIntArgument
import template.select.TemplateClickEvent
import cta.CtaStrings

class TemplateSearchFragment : Fragment() {
    private lateinit var binding: TemplateSearchBinding

    /**
     * Stored as an ordinal in the arguments by newInstance; if the argument is missing, it falls
     * back to the ordinal of EntryPoint.UnDefined.
     */
    private val appFromOrdinal by FragmentIntArgument(ARG_APP_FROM, EntryPoint.UnDefined.ordinal)
    /**
     * Maps the ordinal back through values(), so it depends on the same enum order that
     * newInstance wrote.
     */
    private val appFrom: EntryPoint get() = EntryPoint.values()[appFromOrdinal]

    private val searchRepository: SearchTermRepository by inject()
    private val templateViewModel: TemplateFeedViewModel by sharedViewModel()
    private val templateSearchViewModel: TemplateSearchViewModel by sharedViewModel()
    private val searchViewModel: SearchTermViewModel by sharedViewModel()
    private val analyticsTracker: AnalyticsEvents by inject()
    private val storeDomain: StoreBundleViewModel by sharedViewModel()
    private val storeRepository: StoreViewModel by viewModel()
    /**
     * Gates uiState through deferUntilTrue; onResume and onPause post true and false, and
     * postValue delivers later on the main thread.
     */
    private val resumedState: MutableLiveData<Boolean> = MutableLiveData()
    private val disposables = CompositeDisposable()
    /**
     * viewController belongs to the fragment, not the view, so it survives view recreation; this
     * flag stops a second models-changed listener being added in the next setupRecyclerView.
     */
    private var modelsChangedListenerAdded = false

    /**
     * Built on first access, which happens in setupRecyclerView; it reads requireContext, so it
     * must not be touched before the fragment is attached.
     */
    private val viewController by lazy {
        val resources = requireContext().resources
        val resourcer = ElroDor.forFragment(this)
        TemplateSearchViewController(
            resourcer,
            createSearchHandler(),
            createModelClickListener(),
            createItemClickHandler(),
            createCategoryClickListener(),
            createTemplateClickListener(),
            createDetailClickListener(),
            resources.getString(CtaStrings.searchTemplateTitle),
            resources.getString(CtaStrings.searchTemplateRecent),
            resources.getString(CtaStrings.searchTemplateClear)
        )
    }

    /**
     * Deletes a recent term. The analytics event is sent even when the term is null, in which case
     * nothing is removed.
     */
    private fun createModelClickListener(): (searchTerm: SearchTermModel) -> Unit {
        return { model ->
            analyticsTracker.deleteRecentTemplateSearchTerm()
            model.term?.let {
                searchRepository.removeRecentSearch(it)
            }
        }
    }

    /**
     * Used for category taps in the results view, so analytics reports "result page"; the
     * selection is posted, not set, so observers see it after this returns.
     */
    private fun createCategoryClickListener() = { category: TemplateCategory ->
        analyticsTracker.openTemplateCategory(
            "regular category",
            category.name.removeEmojis(),
            "result page"
        )
        templateSearchViewModel.selectedCategory.postValue(category)
    }

    /**
     * Category taps on the pre-search list: a model without a category is ignored with no
     * analytics, otherwise focus is cleared and the source is reported as "search page".
     */
    private fun createItemClickHandler(): OnModelClickListener<CategoryItemModel, CategoryViewHolder> {
        return OnModelClickListener { model, _, _, _ ->
            val category = model.category() ?: return@OnModelClickListener
            searchViewModel.setFocusAcquiring(false)
            analyticsTracker.openTemplateCategory(
                "regular category",
                category.name.removeEmojis(),
                "search page"
            )
            templateSearchViewModel.selectedCategory.postValue(category)
        }
    }

    /**
     * Analytics gets the raw term, while the view model gets the emoji-stripped keyword.
     */
    private fun createSearchHandler(): (searchTerm: String, searchFrom: String) -> Unit {
        return { searchTerm, searchFrom ->
            searchViewModel.setFocusAcquiring(false)
            val keyword = searchTerm.removeEmojis()
            // Only a true hasFilterActive gives "applied"; false or a not yet set value both
            // report the string "null".
            val filter = if (templateSearchViewModel.hasFilterActive.value == true) {
                "applied"
            } else {
                "null"
            }
            analyticsTracker.searchTemplates(searchFrom, searchTerm, filter)
            // The ApplySearch action is dispatched before the keyword is updated.
            templateSearchViewModel.dispatchAction(TemplateSearchViewModel.SearchAction.ApplySearch)
            templateSearchViewModel.updateSearchKeyword(keyword)
        }
    }

    /**
     * A null category name is passed on as an empty string.
     */
    private fun createTemplateClickListener(): (TemplateClickEvent) -> Unit {
        return { clickEvent ->
            templateViewModel.onTemplateSelected(clickEvent.templateId,clickEvent.isVipTemplate,clickEvent.categoryName.orEmpty())
        }
    }

    /**
     * Long press opens a preview dialog in the child fragment manager.
     */
    private fun createDetailClickListener() = { clickEvent: TemplateClickEvent ->
        TemplatePreviewDialogFragment.newInstance(
            clickEvent.template.mediumImage,
            clickEvent.template.getAnimatedThumbnailUrl(),
            clickEvent.isVipTemplate,
            templateViewModel.isVipUser(),
        ).apply {
            // Tapping the preview selects the template exactly as a normal tap would.
            onPreviewClick = {
                templateViewModel.onTemplateSelected(clickEvent.templateId,clickEvent.isVipTemplate,clickEvent.categoryName.orEmpty())
            }
        }.show(childFragmentManager, null)
    }

    /**
     * Called on each new view, so the LiveData observers follow that view's lifecycle owner.
     */
    private fun bindObservers() {
        val viewLifecycleOwner = viewLifecycleOwner
        val templateSearchViewModel = templateSearchViewModel
        val resumedLiveData = resumedState
        (templateSearchViewModel.uiState.deferUntilTrue(resumedLiveData)).distinctUntilChanged()
            .observe(viewLifecycleOwner) { data ->
                updateResults(templateSearchViewModel, data)
            }

        // The offline bar follows the connection, as on the store's search pages.
        templateSearchViewModel.phoneStatus.observe(viewLifecycleOwner) { isConnected ->
            binding.offlineBar.isVisible = !isConnected
        }

        // Each store subject is observed on the main thread, and its subscription goes into
        // disposables so that onDestroyView ends it.
        storeRepository.bundleSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bundle ->
                storeDomain.selectBundle(bundle, appFrom)
            }
            .addTo(disposables)

        storeRepository.bundleActionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bundle ->
                storeDomain.startDownload(bundle)
            }
            .addTo(disposables)

        // If the fragment is detached (context is null), the product id is dropped and no VIP
        // popup is started.
        storeRepository.productIdSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { productId ->
                context?.let { ctx ->
                    startActivity(
                        VipPopUpActivity.createIntent(
                            ctx,
                            appFrom,
                            productId,
                        )
                    )
                }
            }
            .addTo(disposables)
    }

    /**
     * The controller always gets the new data, but the results view is updated only in
     * SEARCH_RESULT, so it keeps its last data while hidden.
     */
    private fun updateResults(viewModel: TemplateSearchViewModel, data: TemplateSearchControllerData) {
        viewController.setData(data)
        scrollBundlesToTop(viewModel, data)

        val showResults = data.searchPageState == TemplateSearchViewModel.PageState.SEARCH_RESULT

        // The two views swap: in SEARCH_RESULT, resultList is GONE and searchResults is VISIBLE;
        // in any other state it is the reverse.
        binding.resultList.visibility = if (showResults) View.GONE else View.VISIBLE
        binding.searchResults.visibility = if (showResults) View.VISIBLE else View.GONE

        if (showResults) binding.searchResults.updateData(data)
    }

    private fun scrollBundlesToTop(
        viewModel: TemplateSearchViewModel,
        data: TemplateSearchControllerData
    ) {
        // While navigating into a category, the list keeps its scroll position.
        val action = viewModel.currentSearchAction.value
        if (action == TemplateSearchViewModel.SearchAction.NavigateCategory) return

        // Only EMPTY_INPUT and TYPING reset the list to the top; other page states leave it where
        // it is.
        when (data.searchPageState) {
            TemplateSearchViewModel.PageState.EMPTY_INPUT,
            TemplateSearchViewModel.PageState.TYPING -> {
                binding.resultList.scrollToPosition(0)
            }
            else -> {}
        }
    }

    private fun setupRecyclerView() {
        ElroDor.forFragment(this)

        binding.resultList.setLayoutManager(LinearLayoutManager(binding.resultList.context))
        // Marks the list as fixed-size, meaning its own size does not change with its contents.
        binding.resultList.setHasFixedSize(true)
        binding.resultList.setAdapter(viewController.getAdapter())

        binding.searchResults.bind(
            TemplateListActions(
                onCategorySelected = createCategoryClickListener(),
                onClickTemplate = createTemplateClickListener(),
                onLongClickTemplate = createDetailClickListener(),
                onBackClick = {},
                loadMore = { templateSearchViewModel.loadMoreTemplates() },
            )
        )

        // The controller outlives the view, so its listener is added only once.
        if (modelsChangedListenerAdded) return
        modelsChangedListenerAdded = true
        // Scroll to the top whenever the sequence of model types changes.
        viewController.addModelsChangedListener { old, new ->
            // Scroll only when the fragment is resumed
            if (isResumed) {
                // Class names with consecutive repeats collapsed
                val oldNames = old.map { it.javaClass.name }
                // Collapses runs of the same class, so [A, A, B] becomes [A, B]. A list going from
                // [A, B] to [A, B, B, B] then compares equal and does not scroll, while [A, B] to
                // [A, B, A] does.
                val oldTypes = oldNames.filterIndexed { index, name -> index == 0 || name != oldNames[index - 1] }
                val newNames = new.map { it.javaClass.name }
                val newTypes = newNames.filterIndexed { index, name -> index == 0 || name != newNames[index - 1] }
                // Scrolls only when the layout of sections changes, not when items are merely
                // added within a section.
                if (oldTypes != newTypes) {
                    binding.resultList.scrollToPosition(0)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is replaced for each new view, and the listeners above read binding when
        // they run, so they always reach the current view.
        binding = TemplateSearchBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the CompositeDisposable usable, so the next onViewCreated
        // can add new subscriptions to it.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // False holds back further uiState delivery until the fragment is resumed again.
        resumedState.postValue(false)
    }

    override fun onResume() {
        super.onResume()
        // True lets deferUntilTrue release uiState to the observer.
        resumedState.postValue(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        bindObservers()
    }

    companion object {
        private const val ARG_APP_FROM = "arg_app_from"
        /**
         * The entry point goes in as its ordinal and is read back through appFromOrdinal.
         */
        fun newInstance(appLevelFrom: EntryPoint): TemplateSearchFragment {
            return TemplateSearchFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_APP_FROM, appLevelFrom.ordinal)
                }
            }
        }
    }
}
