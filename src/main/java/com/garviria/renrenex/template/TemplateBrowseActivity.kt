/*
 * Runs the template browsing screen, which holds a feed fragment, a category list page, search
 * entry points and a server maintenance banner. Clicks are turned into actions dispatched to the
 * browse view model, and the screen changes when that model emits Rx events or LiveData state. The
 * Rx events can open a category grid, leave the screen or fill the category list. Collage projects
 * from the template view model are turned into editor intents through the template service. Every
 * Rx subscription goes into one composite that is cleared in onDestroy. LiveData observers follow
 * the activity lifecycle instead.
 */
package com.garviria.renrenex.template

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.api.model.Category
import com.garviria.renrenex.model.TemplateCollageProject
import com.garviria.renrenex.template.TemplateBrowseViewModel.Action
import com.garviria.renrenex.template.TemplateBrowseViewModel.ViewState
import com.garviria.renrenex.template.search.TemplateSearchActivity
import com.garviria.util.android.ext.showToast
import com.garviria.util.rxutil.observeOnMain
import com.garviria.util.rxutil.observeSingleOnMain
import com.garviria.util.safeString
import com.garviria.widget.view.CustomFontToolbar
import options.FrameOption
import options.Navigator
import options.SizeOption
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import service.TemplateService
import analytics.EditorSource
import analytics.ScreenName
import analytics.ShareRecorder
import databinding.ActivityTemplateBrowseBinding
import base.BaseActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TemplateBrowseActivity : BaseActivity() {

    companion object

    private lateinit var rootView: View
    private lateinit var binding: ActivityTemplateBrowseBinding

    /**
     * The adapter is built when the field is initialised, so every row tap goes through
     * onCategoryClicked and then openCategory.
     */
    private val categoryAdapter = CategoryAdapter(createCategoryClickListener())

    private val browseViewModel by viewModel<TemplateBrowseViewModel>()
    /**
     * Koin passes false as the constructor parameter of this view model.
     */
    private val templateViewModel by viewModel<TemplateViewModel> { parametersOf(false) }

    private val service: TemplateService by inject()
    private val analytics: ShareRecorder by inject()

    /**
     * This holds the view model streams and each collage intent subscription made in
     * navigateDrasaLor.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept as one lambda so every size picker call gets the same handler, which forwards both
     * options to onSearchOptionsSelected.
     */
    private val sizeFrameSelectedHandler =
        { sizeOption: SizeOption?, frameOption: FrameOption? ->
            onSearchOptionsSelected(sizeOption, frameOption)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be assigned before observeViewModel and setupViews, because their
        // handlers read views from it.
        binding = ActivityTemplateBrowseBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        rootView = binding.rootLayout

        observeViewModel()
        setupViews()
        addTemplateListFragment()
    }

    override fun onDestroy() {
        // Clearing stops any pending callbacks from starting activities or showing toasts after
        // destruction.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up button enabled in setupToolbar takes the same tracked path as the system back
            // key. The inner return makes the function return true directly.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * This does not finish the screen itself. The activity only leaves when the view model emits
     * on backNavigationEvents.
     */
    override fun onBackPressed() {
        analytics.trackBackPressed()
        browseViewModel.dispatch(Action.back)
    }

    //=======================
    // region lifecycle

    private fun observeViewModel() {
        browseViewModel.backNavigationEvents
            .observeOnMain()
            .subscribe(::onBackNavigation)
            .addTo(disposables)

        browseViewModel.sizeOptionSelectedEvents
            .observeOnMain()
            .subscribe(::onSizeOptionSelected)
            .addTo(disposables)

        browseViewModel.categoriesLoadedEvents
            .observeOnMain()
            .subscribe(::onCategoriesLoaded)
            .addTo(disposables)

        // These two LiveData sources are bound to this activity's lifecycle, so they need no entry
        // in disposables.
        browseViewModel.viewState
            .observe(
                this,
                Observer { viewState ->
                    handleViewState(viewState)
                })

        browseViewModel.serverMaintenance
            .observe(
                this,
                Observer { visible ->
                    setMaintenanceVisible(visible = visible)
                })

        templateViewModel.collageEvents
            .observeOnMain()
            .subscribe(::navigateDrasaLor)
            .addTo(disposables)

        // Any template view model error is shown as the same generic toast, and the throwable
        // itself is ignored.
        templateViewModel.errors
            .subscribe(::showLoadError)
            .addTo(disposables)
    }

    private fun onBackNavigation(unit: Unit) {
        // This calls super directly because the overridden onBackPressed would dispatch
        // Action.back again instead of leaving.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * The FeedCategory is mapped to a Category using its id and title. Its analytics tag is the
     * id, while onCategoryClicked tags with the name.
     */
    private fun onSizeOptionSelected(feedCategory: FeedCategory) {
        analytics.trackCategoryTap(
            section = "regular category",
            tag = feedCategory.id.safeString(),
            screen = ScreenName.TemplateFeed.value
        )
        openCategory(Category(id = feedCategory.id, name = feedCategory.title))
    }

    private fun onCategoriesLoaded(categories: List<Category>) {
        categoryAdapter.setCategories(categories)
    }

    private fun handleViewState(viewState: ViewState?) {
        // A null state is ignored. NoInternet leaves the category page visibility as it was.
        when (viewState ?: return) {
            ViewState.Feed -> setCategoryListVisible(enable = false)
            ViewState.CategoryList -> setCategoryListVisible(enable = true)
            ViewState.NoInternet -> Unit
        }
    }

    private fun setMaintenanceVisible(visible: Boolean) {
        // GONE removes the banner from layout instead of only hiding it.
        binding.serverMaintenanceView.visibility = if (visible)
            View.VISIBLE
        else
            View.GONE
    }

    private fun showLoadError(error: Throwable) {
        showToast(R.string.template_load_error_message)
    }

    private fun onCategoryClicked(category: Category) {
        analytics.trackCategoryTap(
            section = "regular category",
            tag = category.name.safeString(),
            screen = "categories list"
        )
        openCategory(category)
    }

    private fun createCategoryClickListener(): (Category) -> Unit {
        return { category -> onCategoryClicked(category) }
    }

    private fun onCategoryListClick(view: View) {
        analytics.trackCategoryListOpen()
        browseViewModel.dispatch(Action.toCategoryList)
    }

    private fun onBackClick(view: View) {
        browseViewModel.dispatch(Action.back)
    }

    private fun onSearchClick(view: View) {
        // Search is blocked while the state is NoInternet. openSearch repeats the check because
        // the feed button and picker result reach it without passing here.
        if (browseViewModel.viewState.value == ViewState.NoInternet) return

        analytics.trackSearchOpen()
        Navigator.showSizePicker(this, handler = sizeFrameSelectedHandler)
    }

    private fun onSearchOptionsSelected(
        sizeOption: SizeOption?,
        frameOption: FrameOption?
    ) {
        // If both options are null, nothing is tracked and search is not opened. For example,
        // choosing a size with no frame tracks frame "null" and orientation as the size name.
        if (sizeOption != null || frameOption != null) {
            val frame = frameOption?.id?.toString() ?: "null"
            val orientation = sizeOption?.name ?: "null"
            analytics.trackTemplateTap(
                frame = frame,
                orientation = orientation,
                tag = "null",
                screen = "template_feed"
            )
            openSearch(sizeOption, frameOption)
        }
    }

    private fun onFeedSearchClick(view: View) {
        analytics.trackSearchClick("feed")
        openSearch()
    }

    //endregion

    //==================
    // region view setup

    private fun setupViews() {
        setupToolbar()
        setupClickListeners()
        setupRecyclerView()
    }

    private fun setupToolbar() {
        findViewById<CustomFontToolbar>(R.id.toolbar).apply {
            setTitle(R.string.template_title_browse_templates)
            setSupportActionBar(this)

            // Enable display "Up" button
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupClickListeners() {
        binding.categoryListButton.setOnClickListener(::onCategoryListClick)
        binding.backButton.setOnClickListener(::onBackClick)
        binding.searchButton.setOnClickListener(::onSearchClick)
        binding.feedSearchButton.setOnClickListener(::onFeedSearchClick)
    }

    private fun setupRecyclerView() {
        binding.recyclerView.adapter = categoryAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
        )
    }

    //endregion

    //=======================
    // region visibility util

    private fun setCategoryListVisible(enable: Boolean) {
        // Hiding the page with GONE uncovers the feed container beneath it.
        val visibility = if (enable) View.VISIBLE else View.GONE
        binding.categoryListPage.visibility = visibility
    }

    //endregion

    //===============
    // region intents

    private fun openCategory(category: Category) {
        startActivity(TemplateGridActivity.newIntentForCategory(this, category.id))
    }

    private fun navigateDrasaLor(project: TemplateCollageProject) {
        // A null application context ends the call before any tracking or intent building.
        val applicationContext = applicationContext ?: return

        val screen = ScreenName.TemplateFeed.value
        EditorSource.trackProjectOpen(
            fullScreenName = screen,
            project = project,
            filterTemplateId = "null"
        )
        // The editor intent is built asynchronously. Success starts it, and failure shows the same
        // load error toast.
        service.createCollageIntent(applicationContext, project, screen)
            .observeSingleOnMain()
            .subscribe({ intent -> startActivity(intent) }, ::showLoadError)
            .addTo(disposables)
    }

    private fun openSearch(
        sizeOption: SizeOption? = null,
        frameOption: FrameOption? = null
    ) {
        // This guard also covers calls from onFeedSearchClick and onSearchOptionsSelected, which
        // do not check the state.
        if (browseViewModel.viewState.value == ViewState.NoInternet) return

        startActivity(TemplateSearchActivity.newIntent(this, ScreenName.TemplateSearch, sizeOption, frameOption))
    }

    // endregion

    //==================
    // region fragments

    private fun addTemplateListFragment() {
        // After recreation the fragment manager restores the tagged fragment, so this check
        // prevents a second copy being added.
        if (supportFragmentManager.findFragmentByTag("template_list") != null) return

        supportFragmentManager.beginTransaction()
            .replace(R.id.feedContainerLayout, TemplateListFragment(),
                "template_list"
            )
            .commit()
    }

    //endregion
}
