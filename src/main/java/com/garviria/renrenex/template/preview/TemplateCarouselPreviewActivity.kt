/*
 * Shows a horizontal carousel of one category's templates over the previous screen, closed by
 * dragging, back or a dismiss callback. The companion factory stores a TemplatePreviewViewModel in
 * Persist under a fixed key before building the launch intent. onCreate loads that model back and
 * finishes at once if it is missing, and closeWithResult removes it again. The category's
 * templates LiveData feeds the adapter. Scroll events copy the item under the list's centre into
 * selectedTemplate, which drives the call-to-action button and the multi-page label. Taps go
 * through TemplateViewModel, whose streams then open either the page preview or the editor.
 */
package com.garviria.renrenex.template.preview

import analytics.EventLogger
import analytics.ShareRecorder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.y_2
import carousel.TemplateCtaHelper
import carousel.TemplatePreviewAdapter
import carousel.TemplatePreviewViewHolder
import carousel.TemplatePreviewViewModel
import com.bumptech.glide.Glide
import com.garviria.renrenex.api.model.TemplateModel
import com.garviria.renrenex.model.TemplateCollageProject
import com.garviria.renrenex.template.R
import com.garviria.renrenex.template.TemplateCategory
import com.garviria.renrenex.template.TemplateSearchResult
import com.garviria.renrenex.template.TemplateType
import com.garviria.renrenex.template.TemplateViewModel
import com.garviria.renrenex.template.logOpenTemplate
import com.garviria.util.android.ext.freePackId
import com.garviria.util.android.ext.toByteArray
import com.garviria.util.android.ext.visibleOrGone
import com.garviria.util.getScreenSize
import com.garviria.util.localize
import com.garviria.util.orZero
import com.garviria.util.rxutil.react
import com.garviria.util.rxutil.reactSingle
import com.garviria.widget.recyclerview.ScaleLinearLayoutManager
import com.jakewharton.rxbinding2.view.RxView
import databinding.ActivityTemplateCarouselPreviewBinding
import decoration.CarouselSpacingDecoration
import delegate.IntentExtraDelegate
import dragdismiss.DragDismissCallback
import editor.ProjectService
import feature.FeatureToggle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import livedata.addLoadMoreListener
import livedata.combineLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import storage.Persist
import user.UserService

class TemplateCarouselPreviewActivity : FragmentActivity() {
  private val templateViewModel: TemplateViewModel by viewModel { parametersOf(false) }
  /**
   * Set by setupRecyclerView so the list is configured once, whether the templates arrive before
   * setupViews runs or later through the observer.
   */
  private var snapAttached = false
  /**
   * Guards the jump to the starting template so later list updates, such as load-more pages, do
   * not move the user back.
   */
  private var initialScrollDone = false

  private lateinit var binding: ActivityTemplateCarouselPreviewBinding
  private lateinit var templatePreviewViewModel: TemplatePreviewViewModel
  private lateinit var templatePreviewAdapter: TemplatePreviewAdapter

  private var recyclerView: RecyclerView? = null

  private val featureFlags: FeatureToggle by inject { parametersOf("multipage_android") }
  private val from by IntentExtraDelegate("from", "template feed")


  private val disposables = CompositeDisposable()

  private val projectService: ProjectService by inject()
  private val analytics: ShareRecorder by inject()
  private val userService: UserService by inject()

  /**
   * Template currently centred in the carousel; it is only updated from throttled scroll events,
   * so it stays empty until the list first scrolls.
   */
  private val selectedTemplate = MutableLiveData<TemplateModel>()

  /**
   * Both dismiss paths end in closeWithResult, and drag start needs no handling.
   */
  private val dismissListener = object : DragDismissCallback {
    override fun onDismiss() = closeWithResult()

    override fun onDragDismiss(totalScroll: Float) {
      closeWithResult()
    }

    override fun onDragStart() {
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Window animations are turned off because the dismiss layout plays its own enter and exit
    // animations.
    overridePendingTransition(0, 0)
    binding = ActivityTemplateCarouselPreviewBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // The model is passed through Persist, not the intent, so a launch that skipped
    // newTemplateCarouselPreviewIntent, or one whose entry was already removed, lands in the early
    // close.
    templatePreviewViewModel =
      Persist.load("template_category_preview") as TemplatePreviewViewModel?
        ?: run {
          // If the viewmodel is null, the activity is in a bad state.
          closeWithResult()
          return
        }


    // setupViews must run first because it creates templatePreviewAdapter, which the template
    // observer and setupRecyclerView use.
    setupViews()
    observeViewModels()
    setupDismissLayout()
  }

  private fun observeViewModels() {
    templateViewModel.isLoading().observe(this) {
      binding.loadingProgress.visibility =
        if (it) View.VISIBLE else View.GONE
    }
    templatePreviewViewModel.categoryViewModel().name()
      .observe(this) { bindCategoryName(it) }

    // Results from downloadAndOpenEditor arrive here and start the editor.
    templateViewModel.templateToOpenEditor()
      .subscribe(::navigateDrasaLor)
      .addTo(disposables)

    // With the flag off, the label stays hidden and selectedTemplate is never observed for it, so
    // onUseClicked cannot be reached from a visible label.
    if (featureFlags.isEnabled()) {
      selectedTemplate
        .distinctUntilChanged()
        .observe(this) {
          binding.multiPagePreview.visibility = if (it.isMultiPage()) View.VISIBLE else View.GONE
          binding.multiPagePreview.text =
            getString(R.string.multipage_count, it.pageCount().toString())
        }
    } else {
      binding.multiPagePreview.visibility = View.GONE
    }

    // Emits the project and a blurred window capture for a template tapped in the list or through
    // the CTA button.
    templateViewModel.templateToOpenPreview()
      .react()
      .subscribe { openPagePreview(it.first, it.second) }
      .addTo(disposables)

    templatePreviewViewModel.categoryViewModel()
      .templates()
      .observe(this) {
        // The first non-empty list sets up the list and logs the tap, unless setupViews already
        // did so with an initial value.
        if (it.isNotEmpty() && !snapAttached) {
          setupRecyclerView()
          trackTemplateTap(it)
        }
        bindTemplates(it)
      }
  }

  private fun bindCategoryName(categoryName: String) {
    binding.categoryName.text = categoryName
  }

  private fun bindTemplates(templateList: List<TemplateSearchResult>) {
    // Empty emissions leave the current items in place instead of clearing the carousel.
    if (templateList.isEmpty()) return
    templatePreviewAdapter.setTemplates(templateList)
    templatePreviewAdapter.notifyDataSetChanged()
    // Scrolls to the template the screen was opened for; if that id is not in the list, the
    // carousel stays at its first item.
    if (!initialScrollDone) {
      initialScrollDone = true
      templateList.indexOfFirst { it.template().id == templatePreviewViewModel.currentTemplateId() }
        .takeIf { it != -1 }
        ?.let {
          recyclerView?.w1(it)
        }
    }
  }

  private fun onTemplateClicked(templateModel: TemplateModel) {
    templateViewModel.trackDefaultEvents("preview")
    templateViewModel.openPagePreview(templateModel.id, currentCategoryName())
  }

  private fun onUseClicked() {
    val selectedTemplateModel = selectedTemplateModel() ?: return
    if (!selectedTemplateModel.isMultiPage()) return
    templateViewModel.downloadAndOpenEditor(
      freePackId(),
      selectedTemplateModel.id,
      currentCategoryName()
    )
  }

  /**
   * Does nothing before setupViews has found the view, and callers rely on snapAttached to avoid
   * adding a second decoration and listener.
   */
  private fun setupRecyclerView() {
    val rv = recyclerView ?: return
    snapAttached = true

    // The same spacing is given to the adapter so the item size and the gaps agree.
    val spacing = calculateSpacing(this)
    // Spread items out
    rv.addItemDecoration(CarouselSpacingDecoration(spacing))
    rv.layoutManager = ScaleLinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false, 0.2f, false)
    rv.adapter = templatePreviewAdapter
    val snapHelper = y_2()
    val loader = templatePreviewViewModel.categoryViewModel().templates()
    addLoadMoreListener(rv, 10, onLoadMore = loader::loadMore)
      .addTo(disposables)

    // Throttling keeps only the last scroll event in each 100 ms window, so the centre lookup runs
    // at most about ten times a second while flinging.
    RxView.scrollChangeEvents(rv)
      .throttleLast(100, TimeUnit.MILLISECONDS)
      .react()
      .subscribe {
        selectedTemplateModel()?.let {
          selectedTemplate.q(it)
        }
      }.let {
        disposables.add(it)
      }

    // Runs after the first layout pass, when the list has its size and children.
    rv.doOnPreDraw {
      snapHelper.b(rv)
    }
  }

  private fun currentTemplateId(): String? {
    return selectedTemplateModel()?.id
  }

  private fun currentCategoryName(): String {
    return templatePreviewViewModel.categoryViewModel().displayName().localize()
  }

  /**
   * Picks the child covering the list's centre point, e.g. x 540 and y 800 for a 1080 by 1600
   * list; it returns null between items or before layout.
   */
  private fun selectedTemplateModel(): TemplateModel? {
    val rv = recyclerView ?: return null
    val view = rv.findChildViewUnder(rv.width / 2f, rv.height / 2f)
      ?: return null
    return (rv.a0(view) as? TemplatePreviewViewHolder)?.templateModel()
  }

  private fun trackTemplateTap(templateList: List<TemplateSearchResult>) {
    // Logs only when the starting template is in the loaded list, so a tap is not recorded against
    // another template.
    val firstPageTemplate = templateList.find { it.template().id == templatePreviewViewModel.currentTemplateId() } ?: return
    val templateId = firstPageTemplate.template()?.id ?: return
    val type = if (firstPageTemplate.template().isVip()) TemplateType.VIP else TemplateType.FREE
    analytics.logTemplatePreview(
      "tap",
      type.analyticsName(),
      from,
      templateId,
      templatePreviewViewModel.categoryViewModel().displayName().localize(),
      firstPageTemplate.template().rank().orZero().toString(),
      ""
    )
  }

  private fun setupViews() {
    recyclerView = findViewById(R.id.recycler_view)

    binding.ctaButton.setOnClickListener {
      val templateModel = selectedTemplateModel() ?: return@setOnClickListener
      templateViewModel.trackDefaultEvents("button")
      templateViewModel.openPagePreview(templateModel.id, currentCategoryName())
    }

    // Emits null until both the centred template and the VIP status are known, and nulls are
    // skipped so the button keeps its last state.
    combineLatest(
      selectedTemplate,
      userService.isVipUser()
    ) { template, isVipUser ->
      if (template == null || isVipUser == null) null
      else TemplateCtaHelper.getUiState(template, isVipUser)
    }
      .observe(this) { templateUiState ->
        if (templateUiState == null) return@observe
        binding.ctaButton.text =
          TemplateCtaHelper.getText(binding.ctaButton.context, templateUiState)
        binding.ctaButton.visibleOrGone(TemplateCtaHelper.isVisible(templateUiState))
        binding.ctaButton.background =
          TemplateCtaHelper.getBackground(binding.ctaButton.context, templateUiState)
      }


    // Built before the initial-state block below, because setupRecyclerView attaches this adapter.
    templatePreviewAdapter = TemplatePreviewAdapter(
      Glide.with(this),
      ::onTemplateClicked,
      calculateSpacing(this)
    )

    binding.multiPagePreview.setOnClickListener { onUseClicked() }

    // Bind initial state
    templatePreviewViewModel.categoryViewModel()
      .templates().value
      .takeIf { !it.isNullOrEmpty() }
      ?.let {
        // Covers a list that already holds templates, for which the observer's first emission
        // would otherwise be the only trigger.
        setupRecyclerView()
        bindTemplates(it)
        trackTemplateTap(it)
      }
  }

  private fun setupDismissLayout() {
    binding.dismissLayout.visibility = View.VISIBLE
    binding.dismissLayout.addDragDismissCallback(dismissListener)
    binding.dismissLayout.playEnterAnimation()
  }

  /**
   * The exit animation is started, but closeWithResult finishes the activity at once without
   * waiting for it.
   */
  override fun onBackPressed() {
    binding.dismissLayout.playExitAnimation()
    closeWithResult()
  }

  /**
   * Reports the centred template and the category back to the caller, then drops the shared model
   * so a later launch must store a new one.
   */
  private fun closeWithResult() {
    binding.dismissLayout.removeDragDismissCallback(dismissListener)

    val templateId = currentTemplateId()
    // When onCreate bails out before templatePreviewViewModel is assigned, reading it throws, and
    // this catch turns that into a null category id.
    val categoryId = try {
      templatePreviewViewModel.categoryViewModel().id()
    } catch (e: Exception) {
      null
    }
    val data = Intent()
      .putExtra("result_selected_template_id", templateId)
      .putExtra("result_category_id", categoryId)
    // The result code is always RESULT_CANCELED; callers read the two extras instead.
    setResult(Activity.RESULT_CANCELED, data)
    Persist.remove("template_category_preview")
    finish()
    // Called after finish so that the closing transition is also suppressed.
    overridePendingTransition(0, 0)
  }

  override fun onDestroy() {
    super.onDestroy()
    binding.dismissLayout.removeDragDismissCallback(dismissListener)
    // Clears scroll, load-more and navigation subscriptions so they stop calling into a destroyed
    // activity.
    disposables.clear()
  }

  /**
   * Logs the open with the current category name and editor source before building the editor
   * intent on the Rx schedulers.
   */
  private fun navigateDrasaLor(templateCollageProject: TemplateCollageProject) {
    val categoryName = currentCategoryName()
    EventLogger.logOpenTemplate(
      from,
      templateCollageProject,
      categoryName
    )
    analytics.logEditorSource(templateViewModel.editorSource())
    projectService.createEditorIntent(
      this,
      templateCollageProject,
      from
    ).reactSingle()
      .subscribe { startActivity(it) }
      .addTo(disposables)
  }

  /**
   * The blurred capture is converted to a byte array so it can travel inside the intent.
   */
  private fun openPagePreview(
    templateCollageProject: TemplateCollageProject,
    blurredWindowCapture: Bitmap,
  ) {
    startActivity(
      TemplatePagePreviewActivity.newIntent(
        this,
        blurredWindowCapture.toByteArray(),
        TemplatePagePreviewActivity.PreviewArgs.create(
          templateCollageProject,
          from,
          currentCategoryName()
        )
      )
    )
  }

  companion object {

    /**
     * Clamps below 0.483 and above 0.5625 and interpolates linearly in between; 0.0795 is the
     * width of that range, so both ends meet the clamped values.
     */
    fun interpolateSpacing(
      highScreenPercentageBound: Float,
      wideScreenPercentageBound: Float,
      screenAspectRatio: Float
    ): Float {
      // Example with high bound 0.1 and wide bound 0.2 at ratio 0.52275: (0.52275 - 0.5625) /
      // 0.0795 is -0.5, times 0.1 gives -0.05, so the result is 0.15, halfway between.
      return when {
        // Set up limits so we don't have extreme values.
        screenAspectRatio < 0.483f -> {
          highScreenPercentageBound
        }
        screenAspectRatio > 0.5625f -> {
          wideScreenPercentageBound
        }
        else -> {
          // Get a smooth linearly interpolated value between the two edge cases
          wideScreenPercentageBound + (wideScreenPercentageBound - highScreenPercentageBound) /
            0.0795f * (screenAspectRatio - 0.5625f)
        }
      }
    }

    /**
     * Reads two spacing proportions from resources and blends them by the screen's width-to-height
     * ratio.
     */
    private fun calculateSpacing(
      context: Context,
    ): Float {
      val conservativeSpacingPercentage = ResourcesCompat.getFloat(
        context.resources,
        R.dimen.conservative_carousel_spacing_proportion
      )
      val aggressiveSpacingPercentage = ResourcesCompat.getFloat(
        context.resources,
        R.dimen.aggressive_carousel_spacing_proportion
      )
      val screenSize = getScreenSize(context)
      // On a portrait screen this ratio is below 1, e.g. 1080 by 2160 gives 0.5.
      val screenAspectRatio = screenSize.width / screenSize.height.toFloat()
      return interpolateSpacing(
        conservativeSpacingPercentage,
        aggressiveSpacingPercentage,
        screenAspectRatio
      )
    }

    /**
     * Must be used to start this activity, because the Persist entry it writes is what onCreate
     * needs.
     */
    fun newTemplateCarouselPreviewIntent(
      context: Context,
      from: String,
      category: TemplateCategory,
      currentTemplateId: String
    ): Intent {
      // A later call replaces any earlier stored model under the same key.
      Persist.put(
        "template_category_preview",
        TemplatePreviewViewModel(category, currentTemplateId)
      )
      return Intent(context, TemplateCarouselPreviewActivity::class.java)
        .putExtra("from", from)
    }
  }
}
