/*
 * Shows background-bundle search results in an Epoxy list and turns taps into purchase, download,
 * VIP pop-up, preview or background-selection actions. Click listeners call StoreViewModel, whose
 * Rx streams are subscribed in loadContent and forwarded to the activity-scoped
 * StoreBundleViewModel, to started activities or to the host's BackgroundPickerListener. View
 * state from BackgroundSearchViewModel reaches the controller through deferUntilTrue with
 * resumedFlag, which onResume and onPause set. The entry point arrives as an enum ordinal argument
 * written by newInstance and decides which preview intent is built.
 */
package com.garviria.renrenex.content.store.view.search

import resources.ViewIds
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.recyclerview.widget.RecyclerView
import app.click.DebouncedModelClickListener
import app.extras.FragmentIntArgument
import app.store.CtaStatus
import app.store.StoreBundle
import contentstore.R
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.content.store.domain.PreviewStateViewModel
import com.garviria.renrenex.content.store.domain.PreviewTrigger
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.search.BackgroundSearchViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BackgroundBundleItem
import com.garviria.renrenex.content.store.view.list.backgroundbundle.BundleHolder
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewActivity
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.livedata.debounce
import com.garviria.util.android.livedata.deferUntilTrue
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.core.scope.Scope

class BackgroundBundleSearchFragment :
	BaseEpoxyFragment(),
	AndroidScopeComponent
{
	override val scope: Scope by fragmentScope()

	// Owned by the activity, so this instance is shared with anything else in the same activity
	// that asks for it, unlike the fragment-owned search and store view models.
	private val bundleSearchViewModel: SearchTermViewModel by viewModel(ownerProducer = { requireActivity() })

	private val backgroundViewModel: PreviewStateViewModel by viewModel(ownerProducer = { requireActivity() })

	private val searchViewModel: BackgroundSearchViewModel by viewModel()
	private val bundleListViewModel: StoreViewModel by viewModel()

	private val analyticsTracker: AnalyticsEvents by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get() }

	private val bundleActionViewModel: StoreBundleViewModel by viewModel(ownerProducer = { requireActivity() })

	// Holds no value until the first onResume, then mirrors whether the fragment is resumed.
	private val resumedFlag = MutableLiveData<Boolean>()

	// Kept on the fragment because setupRecyclerView can run again for a new view while the
	// controller stays the same.
	private var modelsChangedListenerAdded = false

	// Falls back to the UnDefined ordinal when the argument is missing.
	private val appLevelFromOrdinal: Int by FragmentIntArgument(ARG_APP_FROM, EntryPoint.UnDefined.ordinal)

	private val isBackgroundSearch: Boolean
		get() = (appLevel == EntryPoint.BackgroundSearch)

	// The stored ordinal indexes straight into values(), so a number outside the enum's range
	// throws here.
	private val appLevel: EntryPoint
		get() = EntryPoint.values()[appLevelFromOrdinal]

	// A getter, so each read builds a new debounced listener; createController reads it once per
	// controller. Every click first clears search focus.
	private val bundleClickListener
		get() =
			DebouncedModelClickListener<BackgroundBundleItem, BundleHolder> { model, _, clickedView, _ ->
				bundleSearchViewModel.setFocusAcquiring(false)
				val bundleProductId = model.bundleUIModel.storeBundle.productId
				val listSource = ListSource.Search
				val bundle = model.bundleUIModel.storeBundle
				// Only the CTA button branches on the purchase status; a tap anywhere else on the
				// item opens the bundle detail.
				when (clickedView.id) {
					ViewIds.ctaButton -> {
						when (val ctaStatus = model.bundleUIModel.ctaStatus) {
							is CtaStatus.IapOnly, is CtaStatus.VipAndIap -> {
								bundleListViewModel.selectBundleFromList(bundle, appLevel, listSource)
							}
							is CtaStatus.VipOnly -> {
								bundleListViewModel.selectProductId(bundleProductId)
							}
							CtaStatus.Owned, CtaStatus.Installed -> {
								// A missing model source is reported as an empty string.
								analyticsTracker.selectContentPack(
									model.source ?: "",
									bundleProductId
								)
								bundleListViewModel.selectProduct(bundleProductId, appLevelFrom = appLevel)
							}
							CtaStatus.ReadyToDownload, CtaStatus.Downloadable, CtaStatus.Free -> {
								bundleListViewModel.emitBundleAction(bundle, ListScreen.BundleList.eventValue, appLevel, listSource)
							}
						}
					}
					else -> bundleListViewModel.emitBundleDetail(bundle)
				}
			}

	// Does nothing when the host activity does not implement BackgroundPickerListener.
	private fun pickBackground(selectedBackground: SelectedBackground) {
		(activity as? BackgroundPickerListener)?.onBackgroundSelected(selectedBackground)
	}

	private fun openBundlePreview(
		activity: Activity,
		bundle: StoreBundle,
		bundleList: List<StoreBundle>,
		isFromBackgroundPicker: Boolean,
		isFromRecommended: Boolean
	) {
		// Both variants take the bundle's product id plus the product ids of the whole list in
		// order, so the preview can page through them.
		val intent =
			if (isFromBackgroundPicker) {
				BackgroundBundlePreviewActivity.newFromBackgroundPickerSearch(
					requireContext(),
					appLevel,
					bundle.productId,
					bundleList.map { it.productId },
					isFromRecommended
				)
			} else {
				BackgroundBundlePreviewActivity.newFromSearch(
					requireContext(),
					appLevel,
					bundle.productId,
					bundleList.map { it.productId },
					isFromRecommended
				)
			}
		// Started from the activity, so the result is delivered to the activity rather than to
		// this fragment.
		activity.startActivityForResult(intent, 6003)
	}

	override fun createController(): SearchBundleViewController =
		SearchBundleViewController(
			ElroDor.forActivity(requireActivity()),
			modelClickListener,
			null,
			bundleClickListener,
			getString(R.string.search_result_title),
			getString(R.string.search_result_description)
		)

	override fun onPause() {
		super.onPause()
		resumedFlag.value = false
	}

	override fun onResume() {
		super.onResume()
		resumedFlag.value = true
		// The preview state may still be null if nothing has set it yet.
		searchViewModel.trackPageSwitch(ListSource.BackgroundList, backgroundViewModel.previewState.value)
	}

	override fun setupRecyclerView() {
		super.setupRecyclerView()
		binding.list.addOnScrollListener(
			object : RecyclerView.OnScrollListener() {
				override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
					// RecyclerView also calls onScrolled with zero deltas after layout changes;
					// only real vertical scrolling pushes the refresh trigger.
					if (dy == 0) return
					searchViewModel.refreshTrigger.value = Unit
				}
			}
		)

		// Jumps back to the top only when the sequence of model-class runs changes, such as a
		// results section appearing or disappearing. A change in item count alone does not jump.
		// The controller outlives the view, so its listener is added only once.
		if (modelsChangedListenerAdded) return
		modelsChangedListenerAdded = true
		bundleController.addModelsChangedListener { prev, next ->
			if (!isResumed)
				return@addModelsChangedListener
			// Example: [A, A, B, C] and [A, B, B, C] both give [A, B, C], so no jump; [A, B]
			// against [A, B, C] differs, so the list returns to the top.
			val p = prev.distinctRunsById()
			val c = next.distinctRunsById()
			if (p != c) {
				binding.list.scrollToPosition(0)
			}
		}
	}

	// Class names of the models, with consecutive models of the same class collapsed into one
	private fun List<EpoxyModel<*>>.distinctRunsById(): List<String> {
		// Only the latest class is remembered, so a class that comes back after a different one
		// starts a new run: [A, B, A] gives [A, B, A].
		val seen = HashSet<String>()
		val result = mutableListOf<EpoxyModel<*>>()
		forEach { item ->
			val name = item::class.java.name
			if (!seen.contains(name)) {
				seen.clear()
				seen.add(name)
				result.add(item)
			}
		}
		return result.map { it::class.java.name }
	}

	override fun loadContent() {
		val searchVM = searchViewModel

		// Data reaches the controller only through the resumedFlag gate.
		searchVM.viewState
			.deferUntilTrue(resumedFlag, true)
			.observe(viewLifecycleOwner, Observer { bundleController.setData(it) })

		// Bursts of scroll events are debounced before focus is cleared, so scrolling the results
		// closes the search input.
		searchVM.refreshTrigger.debounce(100L)
			.observe(viewLifecycleOwner, Observer { bundleSearchViewModel.setFocusAcquiring(false) })

		// A false status means offline and shows the warning bar.
		searchVM.networkStatus.observe(
			viewLifecycleOwner,
			Observer {
				binding.warningBar.visibility =
					if (!it) {
						View.VISIBLE
					} else {
						View.GONE
					}
			}
		)

		searchVM.searching.observe(
			viewLifecycleOwner,
			Observer {
				innerBinding.root.visibility =
					if (it) {
						View.VISIBLE
					} else {
						View.GONE
					}
			}
		)

		// A null result, meaning there is no search result yet, is not reported; only a non-null
		// empty list sends the no-results event.
		searchVM.viewState
			.deferUntilTrue(resumedFlag, true)
			.map { it.searchResult?.result }
			.observe(viewLifecycleOwner, Observer {
				if (it != null && it.isEmpty()) {
					analyticsTracker.showContentSearchNoResults()
				}
			})

		val storeVM = bundleListViewModel

		// Hands the chosen background to the host through pickBackground.
		storeVM.productSubject
			.observeMainObservable()
			.subscribe { pickBackground(it) }
			.addTo(disposables)

		storeVM.bundleSubject
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe { bundle ->
				bundleActionViewModel.selectBundle(bundle, appLevel)
			}.addTo(disposables)

		storeVM.bundleActionSubject
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe { bundle ->
				bundleActionViewModel.startDownload(bundle)
			}.addTo(disposables)

		// If the fragment is detached when the id arrives, the VIP pop-up is skipped.
		storeVM.productIdSubject
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe { productId ->
				context?.let { context ->
					startActivity(VipPopUpActivity.createIntent(context, appLevel, productId))
				}
			}.addTo(disposables)

		storeVM.bundleDetailObservable
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe { bundle ->
				val activity = activity ?: return@subscribe
				// Example: a bundle found in the filtered results previews with that list and
				// isFromRecommended false; a bundle tapped from the recommended section previews
				// with the recommended packs and true.
				var bundleList = searchViewModel.getFilteredSearchResults()
				val isFromRecommended: Boolean
				if (bundleList?.any { it.productId == bundle.productId } == true) {
					isFromRecommended = false
				} else {
					// If not in search result, use recommended packs as bundle list passed on preview activity
					bundleList = searchViewModel.getRecommendedPacks()
					isFromRecommended = true
				}
				// Set before the preview activity starts, so observers of the shared state see the
				// preview as opening.
				backgroundViewModel.previewState.value = PreviewTrigger.OPEN_PREVIEW
				openBundlePreview(activity, bundle, bundleList, isBackgroundSearch, isFromRecommended)
			}
			.addTo(disposables)
	}

	// The cast holds because createController is the only source of the controller.
	private val bundleController: SearchBundleViewController
		get() = controller as SearchBundleViewController

	private val modelClickListener
		get() = OnModelClickListener<SearchItemViewModel, SearchTermHolder> { model, parentView, clickedView, position ->
			bundleSearchViewModel.setFocusAcquiring(false)
			// An item without a search term ends the click with no analytics and no saved term.
			val term = model.searchTerm ?: return@OnModelClickListener
			val searchTermInput = term.removeEmojis()
			val source = model.source ?: ""
			// Analytics receive the raw term, while the saved term has emojis stripped.
			analyticsTracker.searchContent(
				ListSource.BackgroundList.eventValue,
				source,
				term
			)
			searchViewModel.saveSearchTerm(searchTermInput)
		}

	interface BackgroundPickerListener {
		fun onBackgroundSelected(selectedBackground: SelectedBackground)
	}

	companion object Factory {
		const val ARG_APP_FROM = "arg_app_from"

		/**
		 * Stores the entry point as an ordinal, which appLevel reads back by index.
		 */
		fun newInstance(appLevelFrom: EntryPoint): BackgroundBundleSearchFragment =
			BackgroundBundleSearchFragment()
				.apply {
					arguments = Bundle().apply {
						putInt(ARG_APP_FROM, appLevelFrom.ordinal)
					}
				}
	}
}
