/*
 * Shows web image search inside a search screen: while the user types it lists keyword suggestions
 * from a content provider, and once a term is committed it shows a photo grid, a related-keyword
 * row and a promotion or attribution banner. Search terms come from the shared
 * SearchTermViewModel, and MediaSearchViewModel runs the searches and pushes results, paging,
 * loading, connectivity and display-mode streams back to this fragment. The photos grid and the
 * suggestion list are toggled by the mode on mediaTypeSubject. Views and adapters are built in
 * onCreateView before observeViewModels subscribes in onViewCreated, and every Rx subscription is
 * dropped in onDestroyView.
 */
package com.garviria.renrenex.ui.search.media

import android.app.SearchManager
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.garviria.renrenex.MySuggestionProvider
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.api.model.WebPromotionData
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.helpers.PathRouteService
import com.garviria.renrenex.repo.SearchRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.blockParentInterceptOnDown
import com.garviria.util.debug.logError
import com.garviria.util.rxutil.observeOnMain
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.widget.recyclerview.ItemInsetsDecoration
import app.binding.WebPhotosBinding
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import relatedkeywords.RelatedKeywordsAdapter
import searchbase.BaseSearchFragment
import java.util.concurrent.TimeUnit

class WebSearchFragment : BaseSearchFragment() {

    companion object {
        /**
         * The flag is stored under "is_search_background" and read back in onCreateView, which
         * defaults to false when it is absent.
         */
        fun newInstance(isSearchBackground: Boolean): WebSearchFragment {
            return WebSearchFragment().also {
                it.arguments = Bundle().apply {
                    putBoolean("is_search_background", isSearchBackground)
                }
            }
        }
    }

    private val analytics: AnalyticsEvents = ServiceLocator.get()

    /**
     * Holds every Rx subscription made by this fragment; clear() in onDestroyView disposes them
     * but keeps the container usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    private lateinit var binding: WebPhotosBinding

    /**
     * Latest promotion from promotionSubject; the banner click handler does nothing while this is
     * null.
     */
    private var promotionData: WebPromotionData? = null

    private lateinit var mPhotosAdapter: WebPhotoAdapter

    private lateinit var mRelatedKeywordsAdapter: RelatedKeywordsAdapter

    private lateinit var mSuggestionAdapter: KeywordAdapter

    private val searchViewModel: SearchTermViewModel by sharedViewModel()

    private val mediaViewModel: MediaSearchViewModel by sharedViewModel()

    private val analyticsViewModel: WebImageSelectionViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Adapters and listeners are wired to the binding here, before setContentView, so
        // observeViewModels can use them later in onViewCreated.
        binding = WebPhotosBinding.inflate(layoutInflater, container, false)
        setupViews()
        setContentView(binding.root)
        emptyView.visibility = View.GONE
        // The shared view model keeps this flag, and querySuggestions and onSearchTextChanged read
        // it to choose between the background and image sources.
        mediaViewModel.isSearchBackground = requireArguments().getBoolean("is_search_background", false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions from observeViewModels would otherwise keep writing to views of a
        // destroyed binding.
        disposables.clear()
        binding.photosGrid.removeMoreListener()
        binding.suggestionList.removeMoreListener()
        binding.relatedKeywords.adapter = null
        binding.photosGrid.clear()
        binding.suggestionList.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModels()
    }

    private fun setupViews() {
        setupBannerClickListener()
        setupRelatedKeywords()
        setupSuggestions()
        setupPhotosGrid()
    }

    override fun loadSuggestions() {
        // Only when no term is displayed yet: after 50 ms it queries the provider with an empty
        // string, so the list shows the provider's default rows, or a single empty entry if it
        // returns none.
        if (searchViewModel.displayedTerm.value == null) {
            Single.just("")
                .delay(50, TimeUnit.MILLISECONDS)
                .flatMap { searchSuggestions(it) }
                .subscribe {
                    mediaViewModel.setLoading(SearchMediaType.Suggestion)
                }.addTo(disposables)
        }
    }

    override fun hideSearchViews() {
        // Runs at most once until state changes to another value, because it sets state to 4 at
        // the end.
        if (state == 4) return

        hintView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE

        state = 4
    }

    private fun setupBannerClickListener() {
        val activity = requireActivity()
        // Routes the promotion's click URL through PathRouteService; any exception while building
        // or starting the intent is logged and the tap is ignored.
        binding.bannerImage.setOnClickListener { view ->
            val data = promotionData ?: return@setOnClickListener
            // track analytics
            analytics.tapBanner(data.promotionId, "web search")
            try {
                val intent = PathRouteService.createIntent(
                    data.clickUrl.trim()
                )
                    .putExtra("extra_start_from", "banner")

                // An intent with no component is started as an activity; one that names a
                // component is started as a service.
                if (intent.component == null) {
                    activity.startActivity(intent)
                } else {
                    activity.startService(intent)
                }
            } catch (e: Throwable) {
                logError(
                    msg = "Failed to open url from banner: ${data.clickUrl}",
                    tag = "WebSearchFragment",
                    throwable = e
                )
            }
        }
    }

    private fun setupRelatedKeywords() {
        // Half the dimension is used so that two neighbours' inner offsets add up to the full
        // margin (see SpacingItemDecoration).
        val spacing = resources
            .getDimensionPixelSize(

                R.dimen.web_search_related_keyword_grid_margin
            ) / 2

        mRelatedKeywordsAdapter = RelatedKeywordsAdapter(activity) { _, keyword ->
            onRelatedKeywordSelected(keyword)
        }
        binding.relatedKeywords.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // Done before items are added so horizontal swipes on the row are not taken over by a
            // scrolling parent.
            blockParentInterceptOnDown()
            adapter = mRelatedKeywordsAdapter
            addItemDecoration(SpacingItemDecoration(spacing))
        }
    }

    private fun setupPhotosGrid() {
        val col = resources.getInteger(

            R.integer.adder_fragment_gridview_column_num
        )
        val gridManager = GridLayoutManager(activity, col)
        // Reaching the end of the grid asks the view model for the next page of the current term;
        // canLoadMoreSignal decides whether the grid fires this.
        binding.photosGrid.setOnMoreListener { _, _, _ -> mediaViewModel.searchCurrentTerm() }
        binding.photosGrid.setLayoutManager(gridManager)
        binding.photosGrid.addItemDecoration(
            ItemInsetsDecoration(resources.getDimensionPixelSize(

                R.dimen.adder_fragment_gridview_horizontal_spacing
            ))
        )

        mPhotosAdapter =
            WebPhotoAdapter(analyticsViewModel)
        binding.photosGrid.adapter = mPhotosAdapter
    }

    private fun setupSuggestions() {
        val layoutManager = LinearLayoutManager(activity)
        binding.suggestionList.setLayoutManager(layoutManager)
        binding.suggestionList.recyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Any vertical scroll of the suggestion list is sent to scrollSignal, which
            // observeViewModels throttles and turns into dropping search focus.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) {
                    mediaViewModel.scrollSignal.onNext(Unit)
                }
            }
        })
        mSuggestionAdapter = KeywordAdapter(object : KeywordAdapter.OnKeywordListener {
            override fun onKeywordSelected(keyword: String) {
                // Focus is released before the term is committed, so picking a suggestion ends the
                // typing state.
                searchViewModel.setFocusAcquiring(false)
                searchViewModel.commitSearchTerm(keyword)
            }
        })
        binding.suggestionList.adapter = mSuggestionAdapter
    }

    private fun onRelatedKeywordSelected(primaryKeyword: String) {
        analytics.tapWebSearchRelatedTerm()
        // The row is reset to its start because its keywords will be replaced by the new search's
        // tags.
        binding.relatedKeywords.scrollToPosition(0)
        // The term currently shown, if any, is handed to pushSearchTerm before it is replaced by
        // the tapped keyword.
        searchViewModel.displayedTerm.value?.let {
            mediaViewModel.pushSearchTerm(it)
        }
        searchViewModel.setFocusAcquiring(false)
        searchViewModel.commitSearchTerm(primaryKeyword)
    }

    private fun formatBingAttribution(uri: Uri): Spanned {
        val sourceString = getString(
            R.string.bing_attribution_source

        )

        // Builds "<source label>: <u>host</u>" as HTML so only the page's host name is underlined;
        // a Uri without host gives the text "null".
        return (sourceString + ": <u>" + uri.host + "</u>").let {
            Html.fromHtml(it)
        }
    }

    private fun searchSuggestions(text: String): Single<Unit> {
        // The provider query runs inside fromCallable, and the map that fills the adapter runs
        // after subscribeIoObserveMainSingle has set the threads.
        return Single
            .fromCallable { querySuggestions(text) }
            .subscribeIoObserveMainSingle()
            .map { mapToUnit(text, it) }
    }

    private fun querySuggestions(query: String): MutableList<String> {
        // Background searches and image searches read suggestions from different provider URIs.
        val uri =
            if (mediaViewModel.isSearchBackground) MySuggestionProvider.BACKGROUND_URI
            else MySuggestionProvider.IMAGE_URI
        val cursor = requireActivity().contentResolver
            .query(uri, null, null, arrayOf(query), null)!!
        val suggestList = mutableListOf<String>()
        if (cursor.moveToFirst()) {
            // Each row contributes its SUGGEST_COLUMN_TEXT_1 value, in cursor order.
            val columnIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)
            while (cursor.isAfterLast.not()) {
                suggestList.add(cursor.getString(columnIndex))
                cursor.moveToNext()
            }
        }
        cursor.close() // Don't forget to close the cursor!!
        return suggestList
    }

    /**
     * Mutates the given list: when it is empty, the typed text itself is added, so the suggestion
     * list never ends up empty.
     */
    private fun mapToUnit(text: String, suggestList: MutableList<String>) {
        if (suggestList.isEmpty()) {
            // always add the origin search word
            suggestList.add(text)
        }

        // A suggestion result switches the view to suggestions only when state is STATE_HINT.
        if (state == STATE_HINT) {
            mediaViewModel.setLoading(SearchMediaType.Suggestion)
        }

        mSuggestionAdapter.apply {
            // Replaces the whole list rather than appending, so the list always shows the result
            // of the latest query to finish.
            clear()
            addKeywords(suggestList)
            notifyDataSetChanged()
        }
    }

    private fun showPhotos(keyword: String, photos: List<WebPhoto>) {
        // An empty page shows a message naming the keyword instead of clearing the grid, so the
        // previous photos stay in the adapter.
        if (photos.isEmpty()) {
            val message =
                resources.getString(R.string.msg_empty_search_photos_result, keyword)
            binding.emptyHint.labelText.text = message
            showEmpty()
        } else {
            mPhotosAdapter.setPhotos(photos)
            // A new result set starts at the top, and the mode is switched to SearchResult to
            // reveal the grid.
            binding.photosGrid.recyclerView.scrollToPosition(0)
            mediaViewModel.setLoading(SearchMediaType.SearchResult)
        }
    }

    private fun loadPromotionBanner(webPromotionData: WebPromotionData) {
        // Prepare image parameters
        val imageUrl = webPromotionData.imageUrl

        // The banner is shown even when there is no image URL, in which case only its text decides
        // what is seen.
        binding.banner.visibility = View.VISIBLE

        // Load the image
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(requireActivity())
                .load(imageUrl)
                .apply(
                    RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).dontAnimate().fitCenter()
                )
                .into(binding.bannerImage)
        }
        // The attribution text is visible only when promotionId equals "bing_v2"; every other
        // promotion hides it.
        binding.bannerText.visibility = when ("bing_v2" != webPromotionData.promotionId) {
            true -> View.GONE
            false -> View.VISIBLE
        }
    }

    private fun observeViewModels() {
        searchViewModel.searchTerm.observe(viewLifecycleOwner) {
            // Every change to the typed term asks for fresh suggestions.
            requestSuggestions(it)
        }

        searchViewModel.hasSearchTerm.observe(viewLifecycleOwner) {
            if (it) {
                mediaViewModel.setLoading(SearchMediaType.Suggestion)
            }
        }

        // A displayed-term change is what starts an actual photo search, in onSearchTextChanged.
        searchViewModel.displayedTerm.observe(viewLifecycleOwner) {
            onSearchTextChanged(it)
        }

        analyticsViewModel.getSelectedPhoto().observe(viewLifecycleOwner) { photo ->
            if (photo != null) {
                // Handle Attribution UI handling
                val uri = photo.pageUri
                binding.bannerText.text = formatBingAttribution(uri)
                binding.bannerText.setOnClickListener {
                    runCatching {
                        // track analytics
                        analytics.tapWebImageAttribution()

                        val ifOpen = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(ifOpen)
                    }
                }
                binding.banner.show()
            } else {
                // With no photo selected the attribution is blanked and made unclickable, but the
                // banner's visibility is left as it is.
                binding.bannerText.text = ""
                binding.bannerText.setOnClickListener(null)
            }
        }

        mediaViewModel.collages
            .subscribe { photos ->
                consumeSearchPhotos(photos)
            }.addTo(disposables)

        mediaViewModel.errorSignal
            .subscribe(::handleException)
            .addTo(disposables)

        // throttleLast passes at most the last scroll per 100 ms window, and only while a search
        // term exists, so a fling releases focus once per window instead of per frame.
        mediaViewModel.scrollSignal
            .throttleLast(100, TimeUnit.MILLISECONDS)
            .filter { searchViewModel.hasSearchTerm.value == true }
            .subscribe {
                searchViewModel.setFocusAcquiring(false)
            }.addTo(disposables)

        mediaViewModel.mediaTypeSubject
            .observeOnMain()
            .subscribe { type ->
                showContent()
                if (SearchMediaType.Suggestion == type) {
                    binding.suggestionList.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps both containers laid out, so switching
                    // modes does not resize the screen.
                    binding.resultContainer.visibility = View.INVISIBLE
                } else if (SearchMediaType.SearchResult == type) {
                    binding.suggestionList.visibility = View.INVISIBLE
                    binding.resultContainer.visibility = View.VISIBLE
                }
            }.addTo(disposables)

        mediaViewModel.canLoadMoreSignal
            .distinctUntilChanged()
            .subscribe {
                binding.photosGrid.setCanLoadMore(it)
            }.addTo(disposables)

        mediaViewModel.promotionSubject
            .distinctUntilChanged()
            .subscribe {
                binding.banner.show()
                promotionData = it.getOrNull()
                it.fold(
                    ::loadPromotionBanner, {
                        binding.banner.visibility = View.GONE
                    }
                )
            }.addTo(disposables)

        mediaViewModel.tags
            .subscribe {
                // An empty tag list hides the row but keeps the adapter's old keywords until the
                // next non-empty list.
                if (it.isNotEmpty()) {
                    binding.relatedKeywords.visibility = View.VISIBLE
                    mRelatedKeywordsAdapter.setKeywords(it)
                } else {
                    binding.relatedKeywords.visibility = View.GONE
                }
            }.addTo(disposables)

        mediaViewModel.loadingSignal
            .subscribe { loading ->
                if (loading) {
                    binding.photosGrid.showMoreProgress()
                } else {
                    binding.photosGrid.hideMoreProgress()
                }
            }.addTo(disposables)

        mediaViewModel.connected
            .subscribe {
                if (it) {
                    binding.noInternetWarning.visibility = View.GONE
                } else {
                    binding.noInternetWarning.visibility = View.VISIBLE
                }
            }.addTo(disposables)
    }

    private fun requestSuggestions(text: String?) {
        if (text == null) return
        // Each call waits 50 ms, drops the request if isSearchEnabled() is false by then, and
        // otherwise runs the provider query; the subscription has no callbacks because
        // searchSuggestions updates the adapter itself.
        Single.just(text)
            .delay(50, TimeUnit.MILLISECONDS)
            .filter { isSearchEnabled() }
            .flatMapSingle { searchSuggestions(it) }
            .subscribe()
            .addTo(disposables)
    }

    private fun consumeSearchPhotos(photos: List<WebPhoto>) {
        // The displayed term supplies the keyword for the empty-result message; photos that arrive
        // while no term is displayed are ignored.
        val term = searchViewModel.displayedTerm.value
        if (term != null) {
            showPhotos(term, photos)
        }
    }

    private fun onSearchTextChanged(text: String?) {
        if (text.isNullOrEmpty()) {
            // Clearing the text switches back to suggestions only in background mode, and only if
            // that mode is not already active.
            if (mediaViewModel.isSearchBackground &&
                SearchMediaType.Suggestion != mediaViewModel.mediaTypeSubject.value
            ) {
                mediaViewModel.setLoading(SearchMediaType.Suggestion)
            }
        } else {
            // Nothing is searched while search is disabled; otherwise the loading view is shown,
            // the term is logged, and the search uses the BACKGROUND or IMAGE type chosen by the
            // construction flag.
            if (isSearchEnabled()) {
                showLoading()
                analytics.webSearchTerm(text)
                val type =
                    if (mediaViewModel.isSearchBackground) SearchRepository.SearchMediaType.BACKGROUND
                    else SearchRepository.SearchMediaType.IMAGE
                mediaViewModel.searchWithType(text, type)
            }
        }
    }

    /**
     * Gives the first item a double left offset and the last item a double right offset so the
     * row's outer edges match the gaps between items.
     */
    inner class SpacingItemDecoration(private val horizontalMargin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapterSize = parent.adapter?.itemCount ?: 0
            val lastIdx = adapterSize - 1
            val lp = view.layoutParams as RecyclerView.LayoutParams

            when (lp.absoluteAdapterPosition) {
                // With a margin of 8 px the first item gets 16 left and 8 right, middle items 8
                // each side (16 between neighbours), and the last item 8 left and 16 right; a
                // single item matches position 0 first and gets 16 left and 8 right.
                0 -> outRect.set(horizontalMargin * 2, 0, horizontalMargin, 0)
                lastIdx -> outRect.set(horizontalMargin, 0, horizontalMargin * 2, 0)
                else -> outRect.set(horizontalMargin, 0, horizontalMargin, 0)
            }
        }
    }
}
