/*
 * Lets the user pick a background, either a store bundle or a web photo, and hands the choice back
 * to the caller as an activity result. onCreate reads the extras, falling back to the last saved
 * term and segment. It then wires the pager, tabs and search field, subscribes to the view models
 * and restores the saved state. Typed text flows into SearchTermViewModel, whose LiveData drives
 * the clear button, the field text and its focus. Every exit path (web photo, store bundle,
 * cancel) first calls recordSearch, which saves the term and segment for the next launch and
 * clears the input.
 */
package com.garviria.renrenex.ui.search.content

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.store.view.ProgressHelper
import com.garviria.renrenex.content.store.view.search.BackgroundBundleSearchFragment
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.ui.search.media.WebImageSelectionViewModel
import com.garviria.renrenex.ui.search.media.WebSearchActivity
import com.garviria.renrenex.ui.search.media.toPhotoModel
import com.garviria.util.ServiceLocator
import com.garviria.util.keyboard.KeyboardVisibility
import com.garviria.util.rxutil.observeMain
import app.binding.ActivityBackgroundSearchBinding
import app.extras.ActivityIntExtra
import websearch.SearchTermStore
import ac.ProductType
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

/**
 * Acts as BackgroundPickerListener, so the store search fragment can report a chosen bundle
 * through onBackgroundSelected.
 */
class BackgroundSearchActivity : FragmentActivity(),
    AndroidScopeComponent,
    BackgroundBundleSearchFragment.BackgroundPickerListener {

    override val scope: Scope by activityScope()

    /**
     * Extras take priority; when one is missing, the value recordSearch last saved in tracker is
     * used instead. This must run before setupViews, because setupSearchInput decides whether to
     * open the keyboard from searchTerm.
     */
    private fun readIntentExtras() {
        val intentSearchTerm = intent?.getStringExtra(EXTRA_SEARCH_TERM)
        val segmentNameFromIntent = intent?.getStringExtra(EXTRA_SEGMENT_NAME)

        searchTerm = intentSearchTerm ?: tracker.lastBackgroundSearchTerm
        segmentName = segmentNameFromIntent ?: tracker.lastSearchSegment
    }

    /**
     * Null means there is no term to restore, so setupSearchInput focuses the field and shows the
     * keyboard.
     */
    private var searchTerm: String? = null
    /**
     * Holds a ContentSegment constant name, written by createIntentWithDefaults or recordSearch
     * and parsed with valueOf in restoreState.
     */
    private var segmentName: String? = null

    /**
     * Falls back to the ordinal of EntryPoint.UnDefined when the caller supplied no entry point.
     */
    private val appFromOrdinal by ActivityIntExtra(ARG_APP_FROM, EntryPoint.UnDefined.ordinal)

    /**
     * Turns the stored ordinal back into its constant; createIntentWithDefaults writes
     * appLevelFrom.ordinal, so the round trip yields the same EntryPoint.
     */
    private val appFrom get() = EntryPoint.values()[appFromOrdinal]

    private val mediaViewModel by viewModel<WebImageSelectionViewModel>()
    private val searchViewModel by viewModel<ContentViewModel>()

    private val searchStore by viewModel<SearchTermViewModel>()
    private val storeModel by viewModel<StoreBundleViewModel>()

    private val tracker = ServiceLocator.getQualified(SearchTermStore::class.java)

    private val analyticsTracker by inject<AnalyticsEvents>()

    private val storeView by inject<ContentStoreIntents>()

    /**
     * Bound in observeViewModel to storeModel.downloadState to show download progress.
     */
    private val bundleSelector = ProgressHelper()

    private lateinit var binding: ActivityBackgroundSearchBinding

    private val disposables = CompositeDisposable()

    /**
     * Used by recordSearch when no origin is given, as on the cancel path.
     */
    private val defaultSegment: ContentSegment = ContentSegment.STORE

    /**
     * Runs last in onCreate, after the pager has its adapter (ViewPager2 needs one before
     * currentItem can move) and after observers are registered. For example, segmentName "WEB"
     * styles tab WEB.ordinal and switches the pager to that page. A name that is not a
     * ContentSegment constant makes valueOf throw.
     */
    private fun restoreState() {
        searchTerm?.let { searchStore.commitSearchTerm(it) }

        segmentName?.let {
            val segment = ContentSegment.valueOf(it)
            setTabSelected(segment.ordinal, true)
            binding.segmentViewPager.currentItem = segment.ordinal
        }
    }

    /**
     * Records a null term with the default segment, so the next launch without extras starts with
     * an empty field on the store segment.
     */
    private fun closeWithCancel() {
        // back without any search term selected
        recordSearch(null, null)

        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * LiveData observers follow this activity's lifecycle; the Rx subscriptions are collected in
     * disposables, which onDestroy clears.
     */
    private fun observeViewModel() {
        searchStore.run {
            hasSearchTerm.observe(this@BackgroundSearchActivity) {
                binding.clearButton.visibility = if (it) View.VISIBLE else View.GONE
            }

            // Programmatic setText fires onTextChanged, which feeds the same text back into
            // updateSearchText; setSelection keeps the cursor at the end.
            displayedTerm.observe(this@BackgroundSearchActivity) {
                if (it != null) {
                    binding.searchEditText.apply {
                        setText(it)
                        setSelection(it.length)
                    }
                }
            }

            // Only a false value acts, dropping focus; gaining focus is handled by the field's
            // focus listener.
            isAcquiringFocus.observe(this@BackgroundSearchActivity) {
                if (!it) {
                    binding.searchEditText.clearFocus()
                }
            }
        }

        storeModel.run {
            // Any non-null selection starts the purchase flow; startPurchaseFlow itself bails out
            // when there is no bundle or SKU.
            selectedSignal.observe(this@BackgroundSearchActivity) {
                if (it == null) return@observe
                startPurchaseFlow()
            }
        }

        bundleSelector.observeProgress(this, this, storeModel.downloadState)

        mediaViewModel.run {
            // A non-empty selection ends the activity; null or empty lists are ignored.
            getSelectedPhotos().observe(this@BackgroundSearchActivity) {
                if (!it.isNullOrEmpty())
                    onImagesSelected(it)
            }
        }

        searchViewModel.run {
            retrySignals.observeMain()
                .subscribe { binding.searchEditText.requestFocus() }
                .addTo(disposables)

            // A false status turns off focus acquiring in the search store.
            phoneStatus.observeMain()
                .filter { !it }
                .subscribe {
                    searchStore.setFocusAcquiring(false)
                }.addTo(disposables)

            // onBackPressed only calls handleBack; the activity closes as cancelled when this
            // completion signal emits.
            completion
                .subscribe { closeWithCancel() }
                .addTo(disposables)
        }
    }

    /**
     * The whole list goes into WebSearchActivity.selectedResult, but only the first photo is
     * returned in the result intent. For example, with three photos, all three are stored and
     * photo 0 becomes the extra.
     */
    private fun onImagesSelected(selectedImages: List<WebPhoto>) {
        if (selectedImages.isEmpty()) return
        recordSearch(
            searchStore.displayedTerm.value,
            from = ContentSegment.WEB
        )
        WebSearchActivity.selectedResult = selectedImages

        val imageSrc = selectedImages[0]
        val photoModel = imageSrc.toPhotoModel()

        val result = Intent()
        result.putExtra(RESULT_BACKGROUND_WEB_IMAGE, photoModel)

        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * Relies on the TabLayout view tree: child 0 is the tab strip, and each tab is a LinearLayout
     * whose child 1 is the label. tabPosition must be a valid tab index.
     */
    private fun setTabSelected(tabPosition: Int, isSelected: Boolean) {
        // The tab label is the second child of each tab view.
        val tabLayout = binding.contentSearchTabs.getChildAt(0) as ViewGroup
        val tabTextView = (tabLayout.getChildAt(tabPosition) as LinearLayout).getChildAt(1) as TextView
        if (isSelected) {
            tabTextView.setTextAppearance(R.style.TextAppearance_Cblue_label_semibold)
            tabTextView.setTextColor(resources.getColor(R.color.primary_teal, null))
        } else {
            tabTextView.setTextAppearance(R.style.TextAppearance_Cblue_label_regular)
            tabTextView.setTextColor(resources.getColor(R.color.mono_br70, null))
        }
    }

    private fun setupSearchInput() = with(binding) {
        // Gaining focus marks focus acquisition in the store and shows the IME; losing focus hides
        // it.
        searchEditText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                searchStore.setFocusAcquiring(true)
                KeyboardVisibility.showIme(view)
            } else {
                KeyboardVisibility.hideIme(view)
            }
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Every keystroke pushes the raw text to the store; a search is committed only by the
            // IME search action.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchStore.updateSearchText(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Only the search action is consumed. A null or blank term, for example "  ", returns
        // false so the IME keeps its default behaviour.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val term = searchStore.searchTerm.value
                    if (term.isNullOrBlank()) {
                        false
                    } else {
                        searchEditText.clearFocus()
                        searchFor(term)
                        true
                    }
                }
                else -> false
            }
        }

        // With nothing to restore, the field opens ready for typing.
        if (searchTerm == null) {
            searchEditText.requestFocus()
            KeyboardVisibility.showIme(searchEditText)
        }
    }

    private fun setupTabs() {
        binding.run {
            segmentViewPager.adapter = ContentPagerAdapter(this@BackgroundSearchActivity)
            // The WEB position gets the web-photos title; every other position gets the store
            // title.
            TabLayoutMediator(contentSearchTabs, segmentViewPager) { segment, position ->
                segment.text = if (position == ContentSegment.WEB.ordinal) {
                    resources.getString(R.string.photos_from_web)
                } else {
                    resources.getString(R.string.tab_title_store)
                }
            }.attach()

            // Keeps label styling in step with the selection, since setTabSelected styles the text
            // view directly.
            contentSearchTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    setTabSelected(tab.position, true)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    setTabSelected(tab.position, false)
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
    }

    private fun setupPager() {
        binding.run {
            // Each page change tells the content view model which segment is active and logs its
            // lowercased name, for example "web".
            segmentViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    val segment = ContentSegment.values()[position]
                    searchViewModel.selectSegment(segment)

                    analyticsTracker.backgroundPickerSearch(segment.name.lowercase())
                }
            })

            backButton.setOnClickListener { onBackPressed() }
            // Clearing both fires the retry signal, which refocuses the field through
            // retrySignals, and empties the stored input.
            clearButton.setOnClickListener {
                this@BackgroundSearchActivity.searchViewModel.retry()
                searchStore.clearSearchInput()
            }
        }
    }

    /**
     * The pager listeners are registered before the mediator attaches the tabs, and the search
     * input is set up last.
     */
    private fun setupViews() {
        setupPager()
        setupTabs()
        setupSearchInput()
    }

    /**
     * Uses the selected bundle's productSku as the purchase key; the outcome returns through
     * onActivityResult under REQUEST_CODE_PURCHASE.
     */
    private fun startPurchaseFlow() {
        val bundle = storeModel.selectedBundle.value ?: return
        val key = bundle.productSku ?: return
        val request = IapDelegateActivity.createIntent(this, appFrom, key, ProductType.Purchase)
        startActivityForResult(request, REQUEST_CODE_PURCHASE)
    }

    private fun searchFor(searchTerm: String) {
        searchStore.commitSearchTerm(searchTerm)
    }

    /**
     * Saves what readIntentExtras reads on the next launch, then clears the input and releases
     * focus. For example, cancel saves term null and segment "STORE".
     */
    private fun recordSearch(searchTerm: String?, from: ContentSegment?) {
        val searchOrigin = from ?: defaultSegment
        tracker.lastBackgroundSearchTerm = searchTerm
        tracker.lastSearchSegment = searchOrigin.name
        searchStore.clearSearchInput()
        searchStore.clearAndReleaseFocus()
    }

    /**
     * Returns the bundle id and preview URL, after saving the displayed term with the STORE
     * origin.
     */
    override fun onBackgroundSelected(selectedBackground: SelectedBackground) {
        recordSearch(searchStore.displayedTerm.value, from = ContentSegment.STORE)

        val result = Intent().apply {
            putExtra(RESULT_BACKGROUND_BUNDLE_ID, selectedBackground.bundleId)
            putExtra(RESULT_BACKGROUND_BUNDLE_URL, selectedBackground.url)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * For a purchase, only RESULT_OK counts as a successful download. For the background store, a
     * non-OK result leaves the activity open, a missing product id closes it as cancelled, and
     * otherwise the pick is forwarded as a store selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_PURCHASE -> {
                val downloadSuccess = resultCode == Activity.RESULT_OK
                storeModel.handleDownloadResult(downloadSuccess)
            }
            REQUEST_CODE_BACKGROUND_STORE -> {
                if (resultCode != Activity.RESULT_OK) return
                val item = data?.getStringExtra(RESULT_PRODUCT_ID)
                if (item == null) {
                    closeWithCancel()
                } else {
                    val preview = data?.getStringExtra(RESULT_BACKGROUND_URL)
                    onBackgroundSelected(SelectedBackground(item, preview))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back does not finish directly; see the completion subscription in observeViewModel.
     */
    override fun onBackPressed() {
        searchViewModel.handleBack()
    }

    /**
     * readIntentExtras must come before setupViews, and restoreState after both setupViews and
     * observeViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBackgroundSearchBinding.inflate(this.layoutInflater)

        setContentView(binding.root)

        readIntentExtras()

        setupViews()

        observeViewModel()

        restoreState()

        analyticsTracker.enterContentSearch(appFrom.eventValue)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the Rx subscriptions set up in observeViewModel so they stop calling into this
        // activity.
        disposables.clear()
    }

    companion object IntentFactory {
        private const val EXTRA_SEARCH_TERM = "keyword"
        private const val EXTRA_SEGMENT_NAME = "arg_segment_name"
        private const val ARG_APP_FROM = "arg_app_from"

        private const val RESULT_BACKGROUND_WEB_IMAGE = "result_background_web_img"
        private const val RESULT_BACKGROUND_BUNDLE_ID = "result_background_bundle_id"
        private const val RESULT_BACKGROUND_BUNDLE_URL = "result_background_bundle_url"
        private const val RESULT_PRODUCT_ID = "result_product_id"
        private const val RESULT_BACKGROUND_URL = "result_background_url"

        /**
         * These distinguish purchase results from background-store results in onActivityResult.
         */
        private const val REQUEST_CODE_PURCHASE = 6001
        private const val REQUEST_CODE_BACKGROUND_STORE = 6003

        /**
         * The segment and term extras are added only when non-null; anything left out falls back
         * to the values saved in tracker.
         */
        fun createIntentWithDefaults(
            context: Context,
            appLevelFrom: EntryPoint,
            segment: ContentSegment? = null,
            lastSearchTerm: String? = null
        ): Intent {
            val intent = Intent(context, BackgroundSearchActivity::class.java)
            intent.putExtra(ARG_APP_FROM, appLevelFrom.ordinal)
            if (segment != null) {
                intent.putExtra(EXTRA_SEGMENT_NAME, segment.name)
            }
            if (lastSearchTerm != null) {
                intent.putExtra(EXTRA_SEARCH_TERM, lastSearchTerm)
            }
            return intent
        }
    }
}
