/*
 * Hosts the template feed screen, combining a category list page, search and filter entry points,
 * and a TemplateFeedFragment in the content frame. TemplateCategoryViewModel drives back
 * navigation, category selection, the category list contents and visibility, and the maintenance
 * banner. TemplateFeedViewModel emits projects to open, VIP template ids and errors. Every Rx
 * subscription is collected in one CompositeDisposable that is cleared in onDestroy. onCreate
 * inflates the binding before observeViewModel and initViews, because both read views from it.
 */
package com.garviria.renrenex.ui.template

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityTemplateBrowserBinding
import com.garviria.renrenex.activities.BaseActivity
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.renrenex.content.template.domain.TemplateCategoryViewModel
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.view.CategoryListAdapter
import com.garviria.renrenex.content.template.view.TemplateDialogs
import com.garviria.renrenex.content.template.view.TemplateGridActivity
import com.garviria.renrenex.template.search.TemplateSearchActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.observeMain
import com.garviria.util.rxutil.subscribeIoObserveMain
import com.garviria.widget.view.CustomFontToolbar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TemplateBrowseActivity : BaseActivity() {

    companion object {

    }

    private lateinit var binding: ActivityTemplateBrowserBinding

    private var toolbarLayout: View? = null
    /**
     * The click handler is built when the adapter is created, but its body only runs on a click,
     * so the lazily injected analytics is ready by then.
     */
    private val adapter = CategoryListAdapter(createCategoryClickHandler())
    private val templateViewModel by viewModel<TemplateCategoryViewModel>()
    private val feedViewModel by viewModel<TemplateFeedViewModel> {
        // The feed view model is built with a single false parameter passed to its Koin
        // definition.
        parametersOf(false)
    }
    private val templateStore: ContentStoreIntents by inject()
    private val analytics: AnalyticsEvents by inject()

    private val disposables = CompositeDisposable()

    /**
     * Callback for the filter dialog. It does nothing when both filters are null. A missing value
     * is logged as the string "null". For example, a frame option with slotCount 4 and no size
     * logs ("4", "null", "null") and then opens search with only the frame filter.
     */
    private val onFilterSelected: (SizeFilter?, FrameOption?) -> Unit = { sizeFilter, frameFilter ->
        if (sizeFilter != null || frameFilter != null) {
            analytics.applyTemplateFilter(
                frameFilter?.slotCount?.toString() ?: "null",
                sizeFilter?.name ?: "null",
                "null"
            )
            startTemplateSearch(sizeFilter, frameFilter)
        }
    }

    private fun createCategoryClickHandler(): (TemplateCategory) -> Unit = { category: TemplateCategory ->
        analytics.openTemplateCategory("regular category", category.name.removeEmojis(), "categories list")
        startTemplateGrid(category)
    }

    private fun observeViewModel() {
        templateViewModel.apply {

            // Calls super.onBackPressed directly because the overridden onBackPressed only
            // forwards a back action to the view model. Calling the override here would send the
            // back action again instead of finishing.
            backSignal.observeMain().subscribe {
                setResult(Activity.RESULT_CANCELED)
                super.onBackPressed()
            }.addTo(disposables)

            categorySelectSubject.observeMain().subscribe { category ->
                analytics.openTemplateCategory("regular category", category.displayName.removeEmojis(), EntryPoint.TemplateFeed.eventValue)
                // Builds a TemplateCategory from the selected item's display name and id, so the
                // grid opens the same way as it does from the list adapter.
                startTemplateGrid(TemplateCategory(category.displayName, category.id))
            }.addTo(disposables)

            templatesSubject.observeMain().subscribe { list ->
                adapter.submitList(list)
            }.addTo(disposables)

            // This LiveData is bound to the activity lifecycle, so it needs no disposable. Any
            // state other than CategoryList or Feed, such as NoInternet, leaves the page
            // visibility unchanged.
            stateLiveData.observe(this@TemplateBrowseActivity) { state ->
                state?.let {
                    when (state) {
                        TemplateCategoryViewModel.CategoryState.CategoryList -> setCategoryListVisibility(true)
                        TemplateCategoryViewModel.CategoryState.Feed -> setCategoryListVisibility(false)
                        else -> Unit
                    }
                }
            }

            // Toggles the server maintenance view, using GONE so that it takes no layout space
            // while hidden.
            maintenanceLiveData.observe(this@TemplateBrowseActivity) { showMaintenance ->
                binding.serverMaintenanceView.visibility = if (showMaintenance) View.VISIBLE else View.GONE
            }
        }

        feedViewModel.apply {
            observeOpenTemplate()
                .observeMain()
                .subscribe { project ->
                    startProjectFlow(project)
                }
                .addTo(disposables)
            observeOpenVipPage()
                .observeMain()
                .subscribe { templateId ->
                    startActivity(VipPopUpActivity.createIntent(this@TemplateBrowseActivity, EntryPoint.TemplateFeedVipTemplate, templateId))
                }
                .addTo(disposables)
            // Each emitted error shows the same generic toast.
            observeError()
                .subscribe {
                    ActivityUtils.showShortToast(this@TemplateBrowseActivity, R.string.an_error_occurred)
                }
                .addTo(disposables)
        }
    }

    private fun startTemplateGrid(category: TemplateCategory) {
        startActivity(TemplateGridActivity.createIntent(this, category))
    }

    private fun startProjectFlow(project: TemplateProject) {
        // Tracking parameters are set before the project intent is built, so they are in place
        // when the project screen starts.
        applicationContext?.let { context ->
            RecipeTracker.setCommonParams(
                EntryPoint.TemplateFeed.eventValue,
                "template",
                project.id.toString(),
                "null",
                project.isMultiPage.toString(),
                project.hasAnimatedPage.toString()
            )
            // The intent is created on the IO scheduler and delivered on the main thread. If
            // creation fails, the user gets the generic error toast and no screen opens.
            templateStore.createProjectIntent(context, project)
                .subscribeIoObserveMain()
                .subscribe({ projectIntent ->
                    startActivity(projectIntent)
                }, {
                    ActivityUtils.showShortToast(this@TemplateBrowseActivity, R.string.an_error_occurred)
                })
                .addTo(disposables)
        }
    }

    private fun startTemplateSearch(sizeOption: SizeFilter? = null, frameOption: FrameOption? = null) {
        templateViewModel.apply {
            // Searching is blocked while the category state is NoInternet. Both the search bar and
            // a confirmed filter choice pass through this check.
            if (stateLiveData.value == TemplateCategoryViewModel.CategoryState.NoInternet) return
        }

        startActivity(TemplateSearchActivity.createIntent(this, EntryPoint.TemplateSearch, sizeOption, frameOption))
    }

    // RecyclerView related
    private fun setupRecyclerView() {
        binding.categoryList.let { rv ->
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        }
    }

    // toolbar
    private fun setupToolbar() {
        findViewById<CustomFontToolbar>(R.id.tool_bar).let {
            it.setTitle(R.string.style_picker_tab_templates)
            setSupportActionBar(it)
            // The non-null assertion relies on setSupportActionBar having just installed the
            // toolbar.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow goes through the overridden onBackPressed, so it logs the
                // same analytics event and sends the same view model back action as the system
                // back key.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViews() {
        setupToolbar()
        bindClickListeners()
        setupRecyclerView()
    }

    private fun bindClickListeners() {
        binding.categoryButton.setOnClickListener {
            analytics.tapTemplateCategories()
            templateViewModel.handleAction(TemplateCategoryViewModel.CategoryAction.toCategoryList)
        }
        binding.categoryBackButton.setOnClickListener {
            templateViewModel.handleAction(TemplateCategoryViewModel.CategoryAction.back)
        }

        binding.adjustButtonContainer.setOnClickListener {
            templateViewModel.apply {
                // Repeats the NoInternet check before the dialog opens, so no filter dialog
                // appears and no filter-icon event is logged while offline.
                if (stateLiveData.value == TemplateCategoryViewModel.CategoryState.NoInternet) {
                    return@setOnClickListener
                }
            }

            analytics.tapTemplateFilterIcon()
            TemplateDialogs
                .showFilterDialog(
                    this,
                    onFilterSelected)
        }

        binding.searchBar.setOnClickListener {
            analytics.tapTemplateSearchBar("feed")
            startTemplateSearch()
        }
    }

    private fun setCategoryListVisibility(enable: Boolean) {
        binding.categoryListPage.visibility = if (enable) View.VISIBLE else View.GONE
    }

    private fun showTemplateListFragment() {
        val tag = "template_list"
        val fragmentManager = supportFragmentManager
        // After a configuration change, the fragment manager restores the fragment under this tag.
        // Without this check, a second feed fragment would replace the restored one.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            // Already added, no need to add it twice
            return
        }

        TemplateFeedFragment().let {
            fragmentManager.beginTransaction()
                .replace(R.id.content_frame,it, tag)
                .commit()
        }
    }

    /**
     * Does not call super. The activity only finishes when the view model answers with backSignal,
     * which lets the view model first leave the category list.
     */
    override fun onBackPressed() {
        analytics.backTemplateFeed()
        templateViewModel.handleAction(TemplateCategoryViewModel.CategoryAction.back)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateBrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbarLayout = binding.layoutToolbar
        // Subscriptions are made before the views are set up and the fragment is added, so early
        // emissions from the view models are not missed by these observers.
        observeViewModel()
        initViews()
        showTemplateListFragment()
    }

    override fun onDestroy() {
        // Clearing the disposables stops the Rx callbacks from touching the binding or starting
        // activities after this activity is destroyed.
        disposables.clear()
        super.onDestroy()
    }
}
