/*
 * Shows one category's templates as a horizontal, snapping carousel and lets the user open the
 * centered one in the editor, on a VIP page or in a page preview. The category data comes from a
 * ScopedDataHolder scope that is opened elsewhere and closed here on exit. Throttled scroll events
 * find the item under the carousel's center and store it in selectedTemplate, which drives the CTA
 * button and the multi-page label. Navigation itself comes from streams on TemplateFeedViewModel,
 * subscribed in bindViewModel. Every exit path goes through finishWithResult, which returns the
 * centered template id and the category id.
 */
package com.garviria.renrenex.ui.template.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityTemplatePreviewBinding
import app.extras.StringExtraDelegate
import app.templates.TemplateUiModel
import collage.EditorFlow
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.content.template.domain.AccessTier
import com.garviria.renrenex.content.template.domain.CtaStatusMapper
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.view.FullWidthTemplateHolder
import com.garviria.renrenex.content.template.view.TemplateListAdapter
import com.garviria.renrenex.content.template.view.page.TemplatePagePreviewActivity
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.captureBitmap
import com.garviria.util.android.ext.compressToBytes
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.widget.recyclerview.PercentageEdgeDecoration
import com.garviria.widget.recyclerview.ScaleLinearLayoutManager
import com.jakewharton.rxbinding2.view.RxView
import experiment.Experiment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import progress.ProgressListener
import app.util.tryOrNull
import scope.util.ScopedDataHolder
import java.util.concurrent.TimeUnit

class TemplateCarouselPreviewActivity : FragmentActivity() {
    private lateinit var binding: ActivityTemplatePreviewBinding
    /**
     * Assigned in onCreate only after binding exists, because the early-return path calls
     * finishWithResult, which uses binding.
     */
    private lateinit var templatePreviewViewModel: TemplatePreviewParams
    private lateinit var templatePreviewAdapter: TemplateListAdapter
    /**
     * In bindViewModel, isVariantA on this experiment decides whether the multi-page label can
     * ever appear.
     */
    private val remoteConfig: Experiment by inject { parametersOf("multipage_android") }
    private var recyclerView: RecyclerView? = null
    /**
     * Set by setupRecyclerView, so decorations, the layout manager and scroll subscriptions are
     * added once, whether the list arrives in initViews or later in the observer.
     */
    private var initialScrollDone = false
    /**
     * Makes bindTemplates jump to currentTemplateId on the first non-empty bind only, so later
     * pages from loadMore don't move the carousel.
     */
    private var initialPositionSet = false
    /**
     * Compared with EntryPoint.HomePage.eventValue to pick the VIP entry point, and sent as the
     * origin in analytics and page-preview intents; the key matches createIntent.
     */
    private val from: String by StringExtraDelegate("from", "template feed")
    private val disposables = CompositeDisposable()
    private val templateViewModel: TemplateFeedViewModel by viewModel { parametersOf(false) }
    private val analytics: AnalyticsEvents by inject()
    private val editorProtocol: EditorProtocol by inject()
    private val purchaseRepository: PurchaseRepository by inject()
    /**
     * Written only from throttled scroll events with the centered template. It feeds both the CTA
     * status mapping and the multi-page label.
     */
    private val selectedTemplate = MutableLiveData<TemplateModel>()

    /**
     * Each dismiss callback, including the first progress step of a drag, closes the screen.
     * finishWithResult unregisters this listener first, so later callbacks don't re-enter it.
     */
    private val scrollListener = object : ProgressListener {
        override fun onStart() { finishWithResult() }
        override fun onProgress(totalScroll: Float) { finishWithResult() }
        override fun onEnd() { finishWithResult() }
    }

    /**
     * Starts the dismiss animation on the drag layout and finishes at once rather than calling
     * super.
     */
    public override fun onBackPressed() {
        binding.elasticDragDismissLayout.dismiss()
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the window transition; finishWithResult does the same on exit.
        overridePendingTransition(0, 0)
        binding = ActivityTemplatePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without scope data there is nothing to show, so the activity finishes before any views
        // or observers are set up.
        templatePreviewViewModel = ScopedDataHolder.getScopeData("template_category_preview")
            ?: return finishWithResult()

        // initViews must run before bindViewModel: it creates templatePreviewAdapter, which the
        // templateList observer uses through bindTemplates.
        initViews()
        bindViewModel()
        showDismissLayout()
    }

    /**
     * Removes the dismiss listener and drops every Rx subscription added to disposables, so no
     * stream can start an activity after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.elasticDragDismissLayout.removeDismissListener(scrollListener)
        disposables.clear()
    }

    private fun bindViewModel() {
        templateViewModel.loadingState().observe(this) {
            binding.loadingProgress.visibility = if (it) View.VISIBLE else View.GONE
        }
        templateViewModel.observeOpenTemplate()
            .subscribe(::openProject)
            .addTo(disposables)
        templateViewModel.observeOpenVipPage()
            .observeMainObservable()
            .subscribe {
                // A home-page origin maps to StartFeedVipTemplate; any other value, including the
                // default, maps to TemplateFeedVipTemplate.
                val vipEntryPoint = if (from == EntryPoint.HomePage.eventValue) {
                    EntryPoint.StartFeedVipTemplate
                } else {
                    EntryPoint.TemplateFeedVipTemplate
                }
                val intent = VipPopUpActivity.createIntent(this, vipEntryPoint, it)
                startActivity(intent)
            }
            .addTo(disposables)
        with(remoteConfig) {
            if (isVariantA) {
                // distinctUntilChanged skips repeat emissions of an equal model, which the
                // throttled scroll stream produces while the same item stays centered.
                selectedTemplate.distinctUntilChanged().observe(this@TemplateCarouselPreviewActivity) {
                    binding.multiPagePreview.isVisible = it.hasMultiplePages()
                    binding.multiPagePreview.text = getString(R.string.multipage_preview_pages, it.pagesCount.toString())
                }
            } else {
                binding.multiPagePreview.isVisible = false
            }
        }
        templateViewModel.observeOpenTemplatePreview()
            .observeMainObservable()
            .subscribe { (project, bitmap) ->
                openPagePreview(project, bitmap)
            }
            .addTo(disposables)
        templatePreviewViewModel.singleCategoryTemplates.apply {
            templateList.observe(this@TemplateCarouselPreviewActivity) {
                // The first non-empty list sets up the carousel, title and tap tracking, unless
                // initViews already did. Every emission, including later pages, is still passed to
                // bindTemplates.
                if (it.isNotEmpty() && !initialScrollDone) {
                    setupRecyclerView()
                    setCategoryTitle(templatePreviewViewModel.singleCategoryTemplates.displayName)
                    trackSelectedTemplateTap(it)
                }
                bindTemplates(it)
            }
        }
    }

    private fun initViews() {
        setCategoryTitle(templatePreviewViewModel.singleCategoryTemplates.displayName)
        // May stay null; setupRecyclerView and centerTemplate then do nothing or return null.
        recyclerView = findViewById(R.id.recyclerView)
        binding.ctaButton.setOnClickListener(::onPreviewButtonClick)
        with(CtaStatusMapper) {
            // Recomputes the CTA status whenever the centered template or the VIP status changes,
            // and restyles the button's text, color and background from it.
            selectedTemplate.combineLatest(purchaseRepository.isVip).map { (template, vipStatus) ->
                getCtaStatus(template, vipStatus)
            }.observe(this@TemplateCarouselPreviewActivity) { status ->
                binding.ctaButton.apply {
                    text = getCtaText(context, status)
                    setTextColorRes(getCtaColor(status))
                    background = getCtaDrawable(context, status)
                }
            }
        }
        // Item width uses the same screen-based fraction as the edge decoration in
        // setupRecyclerView. Tapping an item calls useTemplate.
        templatePreviewAdapter = TemplateListAdapter(Glide.with(this), ::useTemplate, itemScreenWidthPercentage = computeItemWidthFraction(this), )
        binding.multiPagePreview.setOnClickListener(::onUseButtonClick)
        // Handles a list that was loaded before this screen opened. The observer in bindViewModel
        // then skips setup because initialScrollDone is already true.
        templatePreviewViewModel.singleCategoryTemplates.templateList.value?.takeIf { it.isNotEmpty() }?.let {
            setupRecyclerView()
            bindTemplates(it)
            trackSelectedTemplateTap(it)
        }
    }

    private fun onPreviewButtonClick(view: View) {
        // A tap while no holder sits at the center, for example mid-layout, is ignored.
        val centerTemplate = centerTemplate ?: return
        templateViewModel.apply {
            // The source distinguishes this CTA path from item taps ("preview") and the multi-page
            // label path, which passes categoryId.
            setSource("button")
            onTemplateSelected(centerTemplate.id, centerTemplate.isAvailableBySubscription(), categoryId)
        }
    }

    private fun onUseButtonClick(view: View) {
        applyTemplate()
    }

    private fun setupRecyclerView() {
        // Returns before setting initialScrollDone, so a later list emission would try the setup
        // again.
        val recyclerView = recyclerView ?: return
        initialScrollDone = true

        val edgeWidthFraction = computeItemWidthFraction(this)

        with(recyclerView) {
            addItemDecoration(PercentageEdgeDecoration(edgeWidthFraction))
            layoutManager = ScaleLinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false,
                0.2f,
                false,
            )
            adapter = templatePreviewAdapter
        }
        val snapHelper = PagerSnapHelper()
        templatePreviewViewModel.singleCategoryTemplates.apply {
            // Near the end of the list, the next page is requested through templateList.loadMore;
            // the new items arrive through the templateList observer.
            recyclerView.setupScrollToLoadMore(10) { templateList.loadMore() }
                .addTo(disposables)
        }
        RxView.scrollChangeEvents(recyclerView)
            .throttleLast(100, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe {
                // When nothing sits at the center, the previous selection is kept, not cleared.
                centerTemplate?.let { selectedTemplate.value = it }
            }
            .addTo(disposables)
        // The snap helper is attached only at the first pre-draw, after the layout manager and
        // adapter have been set.
        OneShotPreDrawListener.add(recyclerView) {
            snapHelper.attachToRecyclerView(recyclerView)
        }
    }

    private fun showDismissLayout() {
        with(binding.elasticDragDismissLayout) {
            visibility = View.VISIBLE
            addDismissListener(scrollListener)
            resetPosition()
        }
    }

    private fun setCategoryTitle(categoryName: String) {
        binding.bundleTitle.text = categoryName
    }

    private fun bindTemplates(templates: List<TemplateUiModel>) {
        // An empty list is ignored, so the adapter keeps its earlier items. The whole list is
        // replaced each time. On the first bind only, the view scrolls to currentTemplateId when
        // that id is in the list, and otherwise the position stays as it is.
        if (templates.isEmpty()) return
        templatePreviewAdapter.submitList(templates)
        templatePreviewAdapter.notifyDataSetChanged()
        if (initialPositionSet) return
        initialPositionSet = true
        // indexOfFirst gives -1 when currentTemplateId is absent, and then no scroll happens.
        val indexToScroll = templates.indexOfFirst { it.templateModel.id == templatePreviewViewModel.currentTemplateId }
        if (indexToScroll != -1) {
            recyclerView?.scrollToPosition(indexToScroll)
        }
    }

    private fun openProject(project: TemplateProject) {
        analytics.apply {
            // Common recipe parameters are set before the open event is logged, so that event and
            // later editor events share them.
            RecipeTracker.setCommonParams(
                from = from,
                source = "template",
                collageId = project.id.toString(),
                templateCategory = categoryId,
                isAnimated = project.hasAnimatedPage.toString(),
                isMultiPage = project.isMultiPage.toString(),
            )
            openPreviewedTemplate(templateViewModel.featuredSource())
        }
        // The editor intent is built asynchronously; the activity is started only when the Single
        // succeeds.
        editorProtocol.intentFor(this, project, EditorFlow.TEMPLATE.label)
            .subscribeIoObserveMainSingle()
            .subscribe(::startActivity)
            .addTo(disposables)
    }

    private fun openPagePreview(
        templateCollageProject: TemplateProject,
        blurredWindowCapture: Bitmap,
    ) {
        startActivity(
            TemplatePagePreviewActivity.createIntent(
                context = this,
                from = from,
                blurredBackgroundData = blurredWindowCapture.compressToBytes(),
                uiData = TemplatePagePreviewActivity.UIDataModel.create(
                    project = templateCollageProject,
                    eventFrom = from,
                    eventSource = "template",
                    eventTemplateCategory = categoryId,
                ),
            )
        )
    }

    private val centerTemplate: TemplateModel?
        get() = recyclerView?.let { rv ->
            val view = rv.findChildViewUnder(rv.width / 2f, rv.height / 2f) ?: return@let null
            val holder = rv.getChildViewHolder(view) as? FullWidthTemplateHolder ?: return@let null
            holder.templateModel
        }

    private val centerTemplateId: String?
        get() = centerTemplate?.id

    private fun applyTemplate() {
        val centerTemplateModel = centerTemplate ?: return

        // Single-page templates do nothing here. In variant A the multi-page label that calls this
        // is hidden for them.
        if (!centerTemplateModel.hasMultiplePages()) return

        templateViewModel.setSource(categoryId)
        // The current window is captured as a bitmap, and the page preview opens later through
        // observeOpenTemplatePreview.
        templateViewModel.previewTemplate(
            baseView = captureBitmap(),
            id = centerTemplateModel.id,
            assetId = "",
        )
    }

    private fun useTemplate(templateModel: TemplateModel) {
        templateViewModel.apply {
            setSource("preview")
            onTemplateSelected(templateModel.id, templateModel.isAvailableBySubscription(), categoryId)
        } }

    private val categoryId: String
        get() = templatePreviewViewModel.singleCategoryTemplates.displayName.removeEmojis()

    private fun finishWithResult() {
        // Removed first so dismiss callbacks fired while finishing can't call back in.
        binding.elasticDragDismissLayout.removeDismissListener(scrollListener)

        // Null when recyclerView is null or nothing is centered, as on the onCreate early-return
        // path.
        val selectedTemplateId = centerTemplateId
        // Runs inside tryOrNull because on the onCreate early-return path templatePreviewViewModel
        // is still unassigned.
        val selectedTemplateCategoryId = tryOrNull { templatePreviewViewModel.singleCategoryTemplates.id }

        val resultIntent = Intent()
            .putExtra("result_selected_template_id", selectedTemplateId)
            .putExtra("result_category_id", selectedTemplateCategoryId)
        // The code always reports RESULT_CANCELED, even when the extras carry a selection, so
        // callers must read the extras and not the result code.
        setResult(Activity.RESULT_CANCELED, resultIntent)

        // Uses the same key as getScopeData in onCreate, so the category data is released each
        // time this screen finishes.
        ScopedDataHolder.closeScope("template_category_preview")

        finish()
        overridePendingTransition(0, 0)
    }

    private fun trackSelectedTemplateTap(templates: List<TemplateUiModel>) {
        // Logs only when currentTemplateId appears in the list; otherwise nothing is tracked.
        templates.firstOrNull { it.templateModel.id == templatePreviewViewModel.currentTemplateId }?.let {
            // A null id returns from the whole function, not just the let block.
            val recipeId = it.templateModel.id ?: return@trackSelectedTemplateTap
            analytics.previewTemplateThumbnail(
                gesture = "tap",
                type = if (it.templateModel.isAvailableBySubscription()) {
                    AccessTier.VIP.eventParam
                } else {
                    AccessTier.FREE.eventParam
                },
                from = from,
                collage_id = recipeId,
                template_category = categoryId,
                is_animated = it.templateModel.getAnimatedThumbnailUrl().isNotNullOrEmpty().toString(),
                recipe = "",
            )
        }
    }

    internal companion object {
        /**
         * Reads both bounds from float dimen resources and compares them with the screen's
         * width-to-height ratio.
         */
        private fun computeItemWidthFraction(context: Context): Float {
            val highScreenPercentageBound = ResourcesCompat.getFloat(
                context.resources, R.dimen.template_preview_item_percentage_high)
            val wideScreenPercentageBound = ResourcesCompat.getFloat(
                context.resources, R.dimen.template_preview_item_percentage_wide)

            val screenSize = ScreenUtils.getScreenSize(context)
            val screenAspectRatio = screenSize.width.toFloat() / screenSize.height

            return pickScreenPercentage(
                highScreenPercentageBound,
                wideScreenPercentageBound,
                screenAspectRatio,
            )
        }

        fun pickScreenPercentage(
            highScreenPercentageBound: Float,
            wideScreenPercentageBound: Float,
            screenAspectRatio: Float,
        ): Float {
            // 9/16 = 0.5625, and 0.0795 below is this bound minus 0.483, so the interpolation runs
            // from the high value at 0.483 to exactly the wide value at 0.5625.
            val highScreenUpperBound = 9f / 16
            // For example, with high 0.8 and wide 0.7: 1080×2400 (0.45) gives 0.8; 1080×1920
            // (0.5625, not greater than the bound) gives 0.7; and 0.52 gives 0.8 − 0.1 × 0.037 /
            // 0.0795 ≈ 0.7535.
            return when {
                screenAspectRatio < 0.483f -> highScreenPercentageBound
                screenAspectRatio > highScreenUpperBound -> wideScreenPercentageBound
                else -> {
                    // Linear interpolation for aspect ratios between the two bounds
                    highScreenPercentageBound + (wideScreenPercentageBound - highScreenPercentageBound) / 0.0795f *
                        (screenAspectRatio - 0.483f)
                }
            }
        }

        /**
         * Only "from" is passed here; the category data must already be in the
         * "template_category_preview" scope, or onCreate finishes right away.
         */
        fun createIntent(context: Context, from: String): Intent {
            return Intent(context, TemplateCarouselPreviewActivity::class.java).apply {
                putExtra("from", from)
            }
        }
    }
}
