/*
 * Hosts a two-tab pager of sticker and background category pages for one category key, and turns
 * store events into preview screens, downloads, purchases and subscription prompts.
 * setupViewPager, registerWithHost and observeViewModel run in that order from onViewCreated, and
 * onDestroyView undoes each. The bundle detail stream opens a preview that depends on selectedTab,
 * which the tab listener keeps current. Purchase and sticker-preview results return through
 * onActivityResult: the purchase outcome goes to the store view model, and picked stickers reach
 * the host activity after their image sizes are filled.
 */
package com.garviria.renrenex.content.store.view.contentcategory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.PromotionSource
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.view.ContentStoreFragment
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.store.view.ContentStorePagerAdapter
import com.garviria.renrenex.content.store.view.ContentStoreTab
import com.garviria.renrenex.content.store.view.ProgressHelper
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewActivity
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewActivity
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.extras.FragmentIntArgument
import app.extras.FragmentStringArgument
import app.store.StoreBundle
import app.collage.bundle.BundleHelper
import ui.bundle.applyTabTextViews
import ui.binding.TabHostBinding
import ac.ProductType
import backpress.BackPressHost
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ContentCategoryTabsFragment : Fragment(), BackPressHost.BackPressListener {

  /**
   * newInstance sets only the category key, so this falls back to the HomePage ordinal unless the
   * arguments are supplied some other way.
   */
  private val appFromOrdinal: Int by FragmentIntArgument("arg_app_from", EntryPoint.HomePage.ordinal)

  private val categoryKey: String by FragmentStringArgument("arg_category_key", "")

  private var tabLayoutMediator: TabLayoutMediator? = null
  private var storeTabsAdapter: ContentStorePagerAdapter? = null

  private var binding: TabHostBinding? = null

  private val analyticsEvents: AnalyticsEvents by inject()

  /**
   * Indexes EntryPoint.entries by the stored ordinal, so an ordinal outside that range throws.
   */
  private val analyticsSource: EntryPoint
    get() = EntryPoint.entries[appFromOrdinal]

  private val contentBinding: TabHostBinding get() = binding!!

  private val productNavigator: ContentStoreIntents by inject()

  private val storeViewModel: StoreBundleViewModel by activityViewModel()

  /**
   * Created once for each instance of this fragment and reused when the view is recreated; the
   * adapter and openStickerPreview share this object.
   */
  private val stickerViewModel: StickerBundleCategoryFragment by lazy {
    StickerBundleCategoryFragment.newInstance(categoryKey)
  }

  private val backgroundViewModel: ContentCategoryFragment by lazy {
    ContentCategoryFragment.newInstance(categoryKey)
  }

  /**
   * Starts on STICKERS and changes only through tabSelectedListener; the bundle detail
   * subscription reads it to choose which preview to open.
   */
  private var selectedTab = ContentStoreTab.STICKERS

  private val downloadHelper = ProgressHelper()

  private val disposables = CompositeDisposable()

  private val bundleEventViewModel: StoreViewModel by activityViewModel()

  private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
      // Nothing changes if the adapter has not been set yet.
      storeTabsAdapter?.let { adapter ->
        selectedTab = adapter.getTabAt(tab.position)
      }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
      // ignored
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
      // ignored
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    binding = TabHostBinding.inflate(inflater, container, false)

    return contentBinding.rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()

    (activity as? BackPressHost)?.unregisterListener(this)

    // clear(), not dispose(), leaves the composite usable, so observeViewModel can add new
    // subscriptions when the view is created again.
    disposables.clear()

    contentBinding.tabs.removeOnTabSelectedListener(tabSelectedListener)

    tabLayoutMediator?.detach()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupViewPager()
    registerWithHost()
    observeViewModel()
  }

  private fun setupViewPager() {
    val context = requireContext()
    val adapter = ContentStorePagerAdapter(
      context,
      childFragmentManager,
      lifecycle
    )

    storeTabsAdapter = adapter

    adapter.addStickersTab(stickerViewModel)

    adapter.addBackgroundTab(backgroundViewModel)

    contentBinding.pager.run {
      this.adapter = adapter
      // With two pages, a limit of one keeps the neighbouring page alive, so both category pages
      // stay loaded.
      offscreenPageLimit = 1
    }

    tabLayoutMediator = TabLayoutMediator(
      contentBinding.tabs, contentBinding.pager
    ) { tab, position ->
      bindTabTitle(adapter, tab, position)
    }

    // attach creates the tabs from the adapter, so applyTabTextViews below runs on tabs that
    // already exist.
    tabLayoutMediator?.attach()

    contentBinding.tabs.applyTabTextViews(requireContext())

    contentBinding.tabs.addOnTabSelectedListener(tabSelectedListener)
  }

  private fun bindTabTitle(
    adapter: ContentStorePagerAdapter,
    tab: TabLayout.Tab,
    position: Int
  ) {
    tab.text = adapter.getTitleAt(position)
  }

  private fun openProductPreview(productId: String) {
    val context = context ?: return

    startActivity(productNavigator.createBackgroundIntent(context, productId, null))
  }

  private fun observeViewModel() {
    val vm = storeViewModel

    // Bound to the view lifecycle; a null signal is ignored and any non-null value starts a
    // purchase of the selected bundle.
    vm.selectedSignal.observe(viewLifecycleOwner) { signal ->
      if (signal != null) {
        purchaseSelectedBundle()
      }
    }

    // Without a context none of the event streams below are subscribed.
    val context = context ?: return

    // Uses the same download state that startDownload, called from the bundleActionSubject
    // subscription, works on.
    downloadHelper.observeProgress(context, viewLifecycleOwner, vm.downloadState)

    bundleEventViewModel.run {
      // A tab other than STICKERS or BACKGROUND opens nothing.
      bundleDetailObservable.observeMainObservable().subscribe { product ->
        when (selectedTab) {
          ContentStoreTab.STICKERS -> {
            openStickerPreview(requireContext(), product)
          }

          ContentStoreTab.BACKGROUND -> {
            openBackgroundPreview(requireContext(), product)
          }

          else -> Unit
        }
      }.addTo(disposables)

      productSubject.observeMainObservable()
        .subscribe {
          openProductPreview(it.bundleId)
        }.addTo(disposables)

      // Selecting a bundle records the entry point derived from the fragment argument.
      bundleSubject.observeMainObservable().subscribe { product ->
        storeViewModel.selectBundle(product, analyticsSource)
      }.addTo(disposables)

      bundleActionSubject.observeMainObservable().subscribe { product ->
        storeViewModel.startDownload(product)
      }.addTo(disposables)

      // The outer context value may be stale by the time an event arrives, so the current one is
      // looked up again here.
      productIdSubject.observeMainObservable().subscribe { productId ->
        this@ContentCategoryTabsFragment.context?.let { context ->
          startActivity(
            VipPopUpActivity.createIntent(context, analyticsSource, productId)
          )
        }
      }.addTo(disposables)
    }
  }

  /**
   * Logs analytics even when the list is empty, which is what a result with no data produces.
   */
  private fun acceptStickers(items: List<BundleItem>) {
    analyticsEvents.useStoreProduct(PromotionSource.Sticker.eventValue)

    analyticsEvents.addScrap(
      "sticker", items.size.toString(), "sticker picker"
    )

    // The sized list is copied into an ArrayList before it is handed to the listener.
    BundleHelper.fillImageSizes(requireContext(), items)
      .map { ArrayList(it) }
      .subscribeIoSingle()
      .subscribe { sortedItems ->
        stickerPicker()?.onStickersSelected(sortedItems)
      }
      .addTo(disposables)
  }

  private fun openBackgroundPreview(
    context: Context, selectedBundle: StoreBundle
  ) {
    (BackgroundBundlePreviewActivity.newFromContentCategory(
      context,
      selectedBundle.productId,
      backgroundViewModel.getCategoryNames()
    ).also {
      startActivity(it)
    })
  }

  private fun openStickerPreview(
    context: Context, selectedBundle: StoreBundle
  ) {
    // The resulting intent is started for REQUEST_STICKER_PREVIEW, so the picked items come back
    // through onActivityResult.
    val intent = StickerBundlePreviewActivity.createPickerIntent(
      context,
      50,
      selectedBundle.productId,
      stickerViewModel.getCategoryNames()
    ).also {
      startActivityForResult(
        it,
        REQUEST_STICKER_PREVIEW
      )
    }
  }

  private fun registerWithHost() {
    (activity as? BackPressHost)?.registerListener(this)
  }

  /**
   * Returns without doing anything if there is no context, no selected bundle or no SKU.
   */
  private fun purchaseSelectedBundle() {
    val context = this.context ?: return

    val bundle = storeViewModel.selectedBundle.value ?: return

    val sku = bundle.productSku ?: return

    startActivityForResult(
      IapDelegateActivity.createIntent(context, analyticsSource, sku, ProductType.Purchase),
      REQUEST_PURCHASE
    )
  }

  /**
   * A safe cast is not used, so an activity that does not implement the listener throws here,
   * while a null activity gives null.
   */
  fun stickerPicker() = activity as ContentStoreFragment.StickerSelectionListener?

  override fun onBackPressed() = false

  /**
   * Request codes other than the two below are ignored.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      REQUEST_PURCHASE -> {
        val success = resultCode == Activity.RESULT_OK
        storeViewModel.handleDownloadResult(success)
      }

      REQUEST_STICKER_PREVIEW -> {
        // Cancelled or failed previews deliver nothing.
        if (resultCode != Activity.RESULT_OK) return

        val items =
          data?.getParcelableArrayListExtra<BundleItem>("result_selected_items")

        // If the result carries no data or no list, acceptStickers receives an empty list.
        acceptStickers(items.orEmpty())
      }
    }
  }

  companion object {
    private const val REQUEST_PURCHASE = 6001
    private const val REQUEST_STICKER_PREVIEW = 6002

    /**
     * Only the category key goes into the arguments, so the entry point uses its default.
     */
    fun newInstance(categoryKey: String): ContentCategoryTabsFragment =
      ContentCategoryTabsFragment().apply {
        arguments = Bundle().apply {
          putString("arg_category_key", categoryKey)
        }
      }
  }
}
