/*
 * Shows a preview of one background bundle: a promotion banner, a cover image, title texts, a list
 * of the bundle's items and one or two call-to-action buttons. Each time onBundleSelected receives
 * a bundle, it fills these views, sets up the buttons and hands the items to the adapter. Button
 * clicks and item clicks both go through dispatchStatus, which turns the bundle's CtaStatus into
 * one storeDomain call. The view binding exists only between onCreateView and onDestroyView, and
 * every view access goes through requireBinding.
 */
package com.garviria.renrenex.content.store.view.preview.background

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import app.collage.bundle.CtaStringResolver
import app.store.BundleUiModel
import app.store.CtaStatus
import app.store.StoreBundleItem
import app.store.displayUrl
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.content.store.domain.preview.BundlePreviewViewModel
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundleViewHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.util.setCBImage
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.util.debug.logInfoWithTag
import com.garviria.util.rxutil.observeMainObservable
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import zenmelix.BasePreviewFragment
import theme.ColorRes
import theme.CtaStrings
import ui.binding.CardListLayoutBinding
import ui.bundle.bindCtaShadowButton

class BackgroundBundlePreviewFragment : BasePreviewFragment(), BundleViewHolder.OnBundleClickListener {

    /**
     * Scoped to the host activity, so this fragment shares one view model instance with its
     * activity.
     */
    private val viewModel: BundlePreviewViewModel by activityViewModel()
    /**
     * Set in onCreateView and cleared in onDestroyView. It is null whenever no view exists.
     */
    private var binding: CardListLayoutBinding? = null
    /**
     * Throws a NullPointerException if it is read while binding is null, so it is only usable
     * while the view exists.
     */
    private val requireBinding get() = binding!!

    private val adapter: BundleAdapter = BundleAdapter(
        this,
        ElroDor.forFragment(this),
    )
    /**
     * Holds the last bundle passed to onBundleSelected. While it is null, item clicks do nothing.
     */
    private var currentBundle: BundleUiModel? = null

    companion object {
        fun newInstance(
            bundleId: String,
            appLevelFrom: EntryPoint,
            storeLevelFrom: ListSource,
        ): BackgroundBundlePreviewFragment = BackgroundBundlePreviewFragment()
            .apply { arguments = BasePreviewFragment.createArguments(bundleId, appLevelFrom, storeLevelFrom) }
    }

    /**
     * True only when the view model's current value, its promotion and that promotion's id are all
     * non-null. onResume depends on this before it uses its !! chain.
     */
    private fun hasPromotionId(): Boolean = viewModel.filteredItems.value?.promotion?.id != null

    override val previewViewModel: BasePreviewViewModel get() = viewModel

    override fun createAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireBinding.list
        setupRecyclerView(recyclerView)
        observeSelectedBundle()
    }

    /**
     * Records url as the selected id, then picks one store action by the bundle's status. Statuses
     * with no branch go to onNotHandledStatus. The primary button passes no url, so it resets
     * selectedBundleId to null, while an item click stores that item's display URL.
     */
    private fun dispatchStatus(
        bundleModel: BundleUiModel,
        url: String? = null,
        onNotHandledStatus: (CtaStatus) -> Unit = {},
    ) {
        viewModel.selectedBundleId = url
        when (bundleModel.ctaStatus) {
            CtaStatus.Owned,
            CtaStatus.Installed -> storeDomain.selectProduct(bundleModel.title, url, appFrom)

            CtaStatus.Downloadable,
            CtaStatus.ReadyToDownload,
            CtaStatus.Free -> {
                // Free or downloadable bundles emit a bundle action tagged with the pack-preview
                // screen value, along with both entry points.
                storeDomain.emitBundleAction(
                    bundleModel.storeBundle,
                    ListScreen.PackPreview.eventValue,
                    appFrom,
                    storeFrom,
                )
            }

            is CtaStatus.IapOnly -> storeDomain.previewPack(bundleModel.storeBundle, appFrom, storeFrom)

            is CtaStatus.VipOnly -> storeDomain.selectProductId(bundleModel.title)

            else -> onNotHandledStatus(bundleModel.ctaStatus)
        }
    }

    private fun setupBannerClick(bundleModel: BundleUiModel) {
        // The banner click always logs the subtitle, but it opens a link only when the promotion
        // has a clickUrl.
        requireBinding.avatar.setOnClickListener {
            analytics.bundleBannerClicked(bundleModel.subtitle)
            bundleModel.promotion?.clickUrl?.let { openUrl(it) }
        }
    }

    private fun bindActionButtons(bundleModel: BundleUiModel) {
        // Only VipAndIap gets the two-button footer. Every other status gets the single primary
        // button.
        when (bundleModel.ctaStatus) {
            is CtaStatus.VipAndIap -> showTwoButtons(bundleModel)
            else -> showCtaCardButton(bundleModel)
        }
    }

    private fun showCtaCardButton(bundleModel: BundleUiModel) {
        // Returns without changing anything when the fragment is not attached to a context.
        val context = context ?: return
        requireBinding.run {
            footer.isGone = true
            primaryButton.isVisible = true
            primaryButton.bindCtaShadowButton(context, bundleModel)
            primaryButton.setDebouncedOnClickListener {
                // Any status that dispatchStatus does not route is only logged here.
                dispatchStatus(bundleModel) { logInfoWithTag("Status for layoutTwoButton", "BackgroundBundlePreviewFragment") }
            }
        }
    }

    private fun bindBundleInfo(bundleModel: BundleUiModel) {
        // The adapter reads this flag only when it creates view holders, so it is set before
        // setItems triggers new bindings.
        adapter.setInstalled(bundleModel.isOwned)
        val url = bundleModel.promotion?.bannerUrl
        // With no banner URL the banner is hidden. Otherwise it stays as it is until the load
        // succeeds (shown) or fails (hidden).
        if (url == null) {
            requireBinding.avatar.visibility = View.GONE
        } else {
            elroDor.load(url, DisplaySize.LARGE)
                .toObservable()
                .observeMainObservable()
                .subscribe(
                    { dataHolder ->
                        requireBinding.run {
                            avatar.visibility = View.VISIBLE
                            avatar.setCBImage(dataHolder)
                        }
                    },
                    { requireBinding.avatar.visibility = View.GONE },
                )
                .let(disposables::add)
        }
        // Loads the cover image from the bundle's description value. Errors are ignored, so a
        // failed load leaves the previous image in place.
        elroDor.load(bundleModel.description, DisplaySize.LARGE)
            .toObservable()
            .observeMainObservable()
            .subscribe(
                { dataHolder -> requireBinding.image.setCBImage(dataHolder) },
                { },
            )
            .let(disposables::add)
        requireBinding.run {
            subtitle.text = bundleModel.subtitle
            title.text = bundleModel.storeBundle.description
        }
    }

    /**
     * The order matters: adapter.setItems comes last so that the installed flag from
     * bindBundleInfo is already set when holders are created.
     */
    override fun onBundleSelected(bundle: BundleUiModel) {
        this.currentBundle = bundle
        bindBundleInfo(bundle)
        bindActionButtons(bundle)
        setupBannerClick(bundle)

        adapter.setItems(bundle.items)
    }

    /**
     * For VipAndIap, which dispatchStatus does not handle, an item click falls back to selecting
     * the product by title.
     */
    override fun onBundleItemClick(bundleItem: StoreBundleItem) {
        currentBundle?.let { bundle ->
            dispatchStatus(bundle, bundleItem.displayUrl()) { status ->
                when (status) {
                    is CtaStatus.VipAndIap -> bundle.title.let(storeDomain::selectProductId)
                    else -> logInfoWithTag("should not be here", "BackgroundBundlePreviewFragment")
                }
            }
        }
    }

    /**
     * Replaces the primary button with a footer of two buttons. The secondary button selects the
     * VIP product, and the tertiary button previews the pack, with its label built from the
     * resolved status text.
     */
    private fun showTwoButtons(
        bundleModel: BundleUiModel,
    ) = requireBinding.run {
        primaryButton.isGone = true
        footer.isVisible = true
        secondaryButton.setOnClickListener { storeDomain.selectProductId(bundleModel.title) }
        secondaryButton.ctaButton.textView.setTextColorRes(ColorRes.leftCtaText)
        tertiaryButton.ctaButton.textView.text =
            getString(CtaStrings.ctaUnlockFormat, CtaStringResolver.resolve(bundleModel.ctaStatus))
        tertiaryButton.ctaButton.textView.setTextColorRes(ColorRes.rightCtaText)
        tertiaryButton.setDebouncedOnClickListener {
            storeDomain.previewPack(bundleModel.storeBundle, appFrom, storeFrom)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CardListLayoutBinding.inflate(layoutInflater, container, false)
        return requireBinding.rootView
    }

    /**
     * Logs a banner impression each time the screen resumes, but only when a promotion id is
     * present.
     */
    override fun onResume() {
        super.onResume()
        // track Banner show if it has id
        if (hasPromotionId()) analytics.showBanner(viewModel.filteredItems.value!!.promotion!!.id!!, from = "pack preview")
    }

    /**
     * findViewHolderForAdapterPosition returns only holders that are currently laid out, so
     * positions off screen are skipped. This must run before binding is cleared, because it reads
     * the list through requireBinding.
     */
    private fun unbindStickerItems() {
        for (index: Int in 0 until adapter.itemCount) {
            val viewHolder = requireBinding.list.findViewHolderForAdapterPosition(index)
            (viewHolder as? StickerBundleViewHolder)?.recycle()
        }
    }

    /**
     * Clears the binding after the items are released, so no view stays referenced once the view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unbindStickerItems()
        binding = null
    }

}
