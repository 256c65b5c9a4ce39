/*
 * Shows a sticker bundle preview: when a bundle is selected, it loads the promotion banner, picks
 * the call-to-action buttons from the bundle's CtaStatus, fills the sticker grid and sets the
 * background color. A sticker tap does one of two things. If the pack is not purchased, the tap
 * goes through dispatchStatus, the same status-to-store routing the CTA button uses. If it is
 * purchased, the tap toggles the sticker in the view model's selection, which returns through
 * selectedStickers as the adapter's display items. Every requireBinding call must fall between
 * onCreateView and onDestroyView.
 */
package com.garviria.renrenex.content.store.view.preview.sticker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.StickerBundlePreviewViewModel
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.util.setCBImage
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.util.debug.logInfoWithTag
import com.garviria.util.rxutil.observeMainObservable
import ui.bundle.bindCtaShadowButton
import app.collage.bundle.CtaStringResolver
import ui.binding.ShadowButtonPanelBinding
import app.click.setDebouncedOnClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import resources.ColorRes
import resources.CtaStrings
import app.store.BundleUiModel
import app.store.CtaStatus
import app.store.StoreBundleItem
import zenmelix.BasePreviewFragment

class StickerBundlePreviewFragment : BasePreviewFragment(),
  StickerBundleViewHolder.OnBundleClickListener {

  private var binding: ShadowButtonPanelBinding? = null
  /**
   * Throws if called before onCreateView or after onDestroyView clears binding.
   */
  private fun requireBinding() = binding!!

  /**
   * Scoped to the host activity through ownerProducer, so the sticker selection outlives this
   * fragment's view.
   */
  private val viewModel by viewModel<StickerBundlePreviewViewModel>(ownerProducer = { requireActivity() })

  /**
   * Last bundle passed to onBundleSelected. It is null until the first selection, and sticker taps
   * and onResume read it.
   */
  private var bundle: BundleUiModel? = null
  /**
   * Built with the fragment, so it outlives each view; releaseHolders recycles its holders when
   * the view goes away.
   */
  private val adapter = StickerItemAdapter(this, ElroDor.forFragment(this))

  override val previewViewModel: BasePreviewViewModel
    get() = viewModel

  override fun observeSelectedBundle() {
    super.observeSelectedBundle()

    // Tied to viewLifecycleOwner, so it stops with the view; each emission replaces the display
    // items and rebinds every row.
    viewModel.selectedStickers
      .observe(
        viewLifecycleOwner,
        Observer<List<StoreBundleItem>> { adapter.setDisplayItems(it) }
      )
  }

  /**
   * loadBundleBanner sets the adapter's editable flag before setItems triggers the rebind.
   */
  override fun onBundleSelected(bundle: BundleUiModel) {
    this.bundle = bundle
    loadBundleBanner(bundle)
    updateCtaButtons(bundle)
    bindCardButton(bundle)
    adapter.setItems(bundle.items)
    applyBackgroundColor(bundle.backgroundColor)
  }

  override fun onBundleClick(bundleItem: StoreBundleItem) {
    // Not purchased: VipAndIap is the one status dispatchStatus leaves to this callback, so it is
    // routed here to selectProductId. Purchased: a selected sticker is removed; otherwise the pick
    // is logged and passed to canSelectSticker if canAddSticker allows, or the limit toast shows.
    if (!viewModel.isProductPurchased(bundleId)) {
      // Without the pack, a sticker tap acts like the CTA button
      val bundle = this.bundle ?: return
      dispatchStatus(bundle) {
        if (bundle.ctaStatus is CtaStatus.VipAndIap) {
          storeDomain.selectProductId(bundle.title)
        } else {
          logInfoWithTag("Status for nothing", "StickerBundlePreviewFragment")
        }
      }
    } else {
      if (viewModel.isStickerSelected(bundleItem)) {
        viewModel.removeSticker(bundleItem)
      } else {
        if (viewModel.canAddSticker()) {
          analytics.pickSticker(bundleItem.imageUrl, "pack")
          viewModel.canSelectSticker(bundleItem)
        } else {
          showLimitToast()
        }
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment framework attaches the returned root itself.
    binding = ShadowButtonPanelBinding.inflate(layoutInflater, container, false)
    return requireBinding().root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val itemList = requireBinding().itemList
    setupRecyclerView(itemList)
    observeSelectedBundle()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Must run before binding is nulled, since releaseHolders reads itemList through
    // requireBinding.
    releaseHolders()
    binding = null
  }

  override fun onResume() {
    super.onResume()

    val promotionId = bundle?.promotion?.id ?: ""
    // Logs a banner impression on every resume, but only while the current bundle carries a banner
    // URL.
    if (bundle?.promotion?.bannerUrl != null) {
      analytics.showBanner(promotionId, "pack preview")
    }
  }

  override fun createAdapter(): RecyclerView.Adapter<*> {
    return adapter
  }

  private fun hideCtaButtons() {
    requireBinding().primaryButton.isVisible = false
    requireBinding().footer.isVisible = false
  }

  private fun dispatchStatus(
    bundle: BundleUiModel,
    onNotHandledStatus: (CtaStatus) -> Unit
  ) {
    // Free, Downloadable and ReadyToDownload emit a bundle action tagged with the pack-preview
    // screen. IapOnly opens previewPack and VipOnly selects the product by title. Any other
    // status, for example VipAndIap, goes to onNotHandledStatus.
    when (bundle.ctaStatus) {
      CtaStatus.Free, CtaStatus.Downloadable, CtaStatus.ReadyToDownload -> {
        storeDomain.emitBundleAction(
          bundle.storeBundle,
          ListScreen.PackPreview.eventValue,
          appFrom,
          storeFrom
        )
      }

      is CtaStatus.IapOnly -> {
        storeDomain.previewPack(
          bundle.storeBundle,
          appFrom,
          storeFrom
        )
      }

      is CtaStatus.VipOnly -> {
        storeDomain.selectProductId(bundle.title)
      }

      else -> {
        onNotHandledStatus(bundle.ctaStatus)
      }
    }
  }

  private fun bindCardButton(bundle: BundleUiModel) {
    // The listener captures this bundle; without a clickUrl the tap only logs analytics.
    requireBinding().coverImage.setOnClickListener {
      analytics.bundleBannerClicked(bundle.subtitle)
      bundle.promotion?.clickUrl?.let(this::openUrl)
    }
  }

  private fun loadBundleBanner(bundle: BundleUiModel) {
    adapter.setEditable(bundle.isOwned)

    bundle.promotion?.bannerUrl
      ?.let {
        // The subscription joins disposables so it can be disposed with the fragment's other work;
        // a load error hides the cover instead of leaving it blank.
        val dispose = elroDor
          .load(it, DisplaySize.LARGE)
          .toObservable()
          .observeMainObservable()
          .subscribe({
            requireBinding().coverImage.isVisible = true
            requireBinding().coverImage.setCBImage(it)
          }, {
            requireBinding().coverImage.isVisible = false
          })
        disposables.add(dispose)
      }
      ?: run {
        // No banner URL hides the cover at once, clearing any banner from an earlier bundle.
        requireBinding().coverImage.isVisible = false
      }
  }

  private fun updateCtaButtons(bundle: BundleUiModel) {
    // Three layouts: VipAndIap shows the two-button footer, Installed and Owned show no buttons,
    // and every other status shows the single primary button.
    when (bundle.ctaStatus) {
      is CtaStatus.VipAndIap -> showTwoButtons(bundle)
      CtaStatus.Installed, CtaStatus.Owned -> hideCtaButtons()
      else -> showCtaCardButton(bundle)
    }
  }

  private fun showCtaCardButton(bundle: BundleUiModel) {
    // With no context the buttons keep whatever state they had before.
    context?.let { context ->
      // Only show the cta card button
      requireBinding().footer.isVisible = false
      requireBinding().primaryButton.isVisible = true

      requireBinding()
        .primaryButton
        .bindCtaShadowButton(context, bundle)
      requireBinding()
        .primaryButton
        .setDebouncedOnClickListener {
          // Statuses that dispatchStatus does not route are only logged.
          dispatchStatus(bundle, UnhandledStatusLogger)
        }
    }
  }

  /**
   * The secondary button selects the product by title and the tertiary button opens previewPack;
   * the tertiary label is the resolved status inserted into statusFormat.
   */
  private fun showTwoButtons(bundle: BundleUiModel) {
    // Only show the two buttons
    requireBinding().footer.isVisible = true
    requireBinding().primaryButton.isVisible = false

    // Update secondary button
    requireBinding()
      .secondaryButton
      .setOnClickListener {
        storeDomain.selectProductId(bundle.title)
      }
    requireBinding().secondaryButton.ctaButton.textView.setTextColorRes(ColorRes.secondaryText)

    // Update tertiary button
    requireBinding().tertiaryButton
      .ctaButton
      .textView
      .text = getString(CtaStrings.statusFormat, CtaStringResolver.resolve(bundle.ctaStatus))
    requireBinding().tertiaryButton
      .ctaButton
      .textView
      .setTextColorRes(ColorRes.primaryText)

    requireBinding()
      .tertiaryButton
      .setDebouncedOnClickListener {
        storeDomain.previewPack(bundle.storeBundle, appFrom, storeFrom)
      }
  }

  private fun showLimitToast() {
    val context = context ?: return
    Toast
      .makeText(context, context.getString(CtaStrings.limitToast, 50), Toast.LENGTH_SHORT)
      .show()
  }

  private fun releaseHolders() {
    // findViewHolderForAdapterPosition returns null for positions with no attached holder, so only
    // holders currently held by the list are recycled.
    for (position in 0 until adapter.itemCount) {
      requireBinding()
        .itemList
        .findViewHolderForAdapterPosition(position)
        ?.let { it as? StickerBundleViewHolder }
        ?.recycle()
    }
  }

  private fun applyBackgroundColor(color: Int) {
    requireBinding().root.setBackgroundColor(color)
  }

  companion object {
    /**
     * Arguments go through createArguments so they are restored when the framework recreates the
     * fragment through its no-argument constructor.
     */
    fun newInstance(
      bundleID: String,
      appLevelFrom: EntryPoint,
      storeLevelFrom: ListSource
    ): StickerBundlePreviewFragment {
      return StickerBundlePreviewFragment().apply {
        arguments = BasePreviewFragment.createArguments(bundleID, appLevelFrom, storeLevelFrom)
      }
    }
  }

  /**
   * Fallback for the CTA button; since dispatchStatus already routes Free, Downloadable,
   * ReadyToDownload, IapOnly and VipOnly, only the remaining statuses reach it.
   */
  private object UnhandledStatusLogger : (CtaStatus) -> Unit {
    override fun invoke(status: CtaStatus) {
      logStatus(status)
    }

    private fun logStatus(status: CtaStatus) = when (status) {
      is CtaStatus.VipAndIap -> {
        logInfoWithTag("Status for layoutTwoButton", "StickerBundlePreviewFragment")
      }
      CtaStatus.Installed, CtaStatus.Owned -> {
        logInfoWithTag("Status for BackgroundBundlePreview", "StickerBundlePreviewFragment")
      }

      else -> {
        logInfoWithTag("should not be here", "StickerBundlePreviewFragment")
      }
    }
  }
}
