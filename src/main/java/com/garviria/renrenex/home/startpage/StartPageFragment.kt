/*
 * Shows one start-page category as a two-column staggered grid of templates and routes taps on
 * them to preview, project or subscription screens. StartPageViewModel, keyed by the category id
 * from the fragment arguments, supplies the template list and a loading/grid/no-internet state
 * through LiveData. TemplateFeedViewModel takes the adapter's open and click events and answers
 * through Rx streams for errors, opened projects, previews and VIP pages. Those streams are
 * subscribed in onViewCreated into one CompositeDisposable, which onDestroyView clears while also
 * dropping the view bindings.
 */
package com.garviria.renrenex.home.startpage

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import ui.binding.ContentListBinding

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.content.store.view.ContentStoreIntents
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.view.TemplatePreviewDialogFragment
import com.garviria.renrenex.content.template.view.TemplateAdapter
import com.garviria.renrenex.content.template.view.page.TemplatePagePreviewActivity
import com.garviria.renrenex.model.TemplateCollageProject
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.ext.captureBitmapDefault
import com.garviria.util.android.ext.cropToEvenSize
import com.garviria.util.removeEmojis
import com.garviria.util.rxutil.observeIoObservable
import com.garviria.util.rxutil.observeMainSingle
import com.garviria.widget.recyclerview.MarginItemDecoration

import binding.IconLabelBinding
import binding.IconLabelButtonBinding

import errorlog.ErrorLogger

import app.extras.FragmentStringArgument

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import premium.PremiumChecker

import template.select.TemplateClickEvent

internal class StartPageFragment : Fragment() {
    private var binding: ContentListBinding? = null

    /**
     * Throws if read outside the span from onCreateView to onDestroyView, because onDestroyView
     * resets binding to null; the other require getters follow the same rule.
     */
    private val requireBinding: ContentListBinding
        get() = binding!!

    private val categoryId: String by FragmentStringArgument(CATEGORY_ID_PROPERTY, "")

    /**
     * Used as the title in analytics and previews; when the view model has no category name yet,
     * it falls back to the literal text "null".
     */
    private val buildCategoryTitle: String
        get() = startPageViewModel.categoryName.value?.removeEmojis() ?: "null"

    private var errorBinding: IconLabelBinding? = null
    private var fabBinding: IconLabelButtonBinding? = null

    private val errorLogger: ErrorLogger by inject()

    private val premiumChecker: PremiumChecker by inject { parametersOf("multipage_android") }

    private val templateIntentFactory: ContentStoreIntents by inject()

    private val requireErrorBinding: IconLabelBinding
        get() = errorBinding!!

    private val requireFabBinding: IconLabelButtonBinding
        get() = fabBinding!!

    private val templateViewModel: TemplateFeedViewModel by viewModel { parametersOf(false) }

    /**
     * The Koin parameter is the argument-backed categoryId, read when the view model is first
     * accessed, so arguments must be set before then, as newInstance does.
     */
    private val startPageViewModel: StartPageViewModel by viewModel { parametersOf(categoryId) }

    /**
     * Built when the fragment is constructed; the handlers are lambdas that look up the view
     * models and title only when an item is tapped.
     */
    private val adapter: TemplateAdapter =
        TemplateAdapter(
            createOpenHandler(),
            createClickHandler()
        )

    /**
     * Cleared, not disposed, in onDestroyView, so it stays usable when a new view subscribes again
     * in onViewCreated.
     */
    private val disposables =
        CompositeDisposable()

    private fun setupRecyclerView() {
        requireBinding.recyclerTemplateList.apply {
            itemAnimator = null
            adapter = this@StartPageFragment.adapter
            layoutManager =
                StaggeredGridLayoutManager(PHOTO_GRID_SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
            // Each side of an item gets half the configured padding, so two neighbouring items add
            // up to the full value between them; with a 16px dimension each side gets 8px.
            val paddingVertical = resources.getDimensionPixelSize(com.garviria.renrenex.google_beta.R.dimen.template_item_padding_vertical) / 2
            val paddingHorizontal = resources.getDimensionPixelSize(com.garviria.renrenex.google_beta.R.dimen.template_item_padding_horizontal) / 2
            addItemDecoration(
                MarginItemDecoration(
                    paddingHorizontal,
                    paddingVertical,
                    paddingHorizontal,
                    paddingVertical
                )
            )
        }
    }

    private fun setupViews() {
        setupRecyclerView()
        fabBinding!!.container.setOnClickListener {
            onBottomButtonClick(
                it
            )
        }
    }

    // Intentionally does nothing.
    private fun onBottomButtonClick(view: View) {
    }

    /**
     * Receives projects from observeOpenTemplate. It logs the open event first, then builds the
     * project intent asynchronously and starts it on success. The subscription goes into
     * disposables, so an intent that arrives after the view is destroyed is not started.
     */
    private fun navigateDrasaLor(project: TemplateCollageProject) {
        val context = context ?: return
        val title = buildCategoryTitle
        AnalyticsEvents.logOpenTemplate(
            EntryPoint.SubCategory.value,
            "template",
            project.templateId.toString(),
            title,
            project.isVipTemplate.toString(),
            project.pageCount.toString()
        )
        templateIntentFactory.createProjectIntent(context, project)
            .observeMainSingle()
            .subscribe({ startActivity(it) }, { errorLogger.log(it) })
            .addTo(disposables)
    }

    /**
     * Receives the template and the captured window bitmap from observeOpenTemplatePreview. The
     * bitmap is cropped to even dimensions before it becomes the preview background.
     */
    private fun openTemplatePreview(
        templateCollageProject: TemplateCollageProject,
        blurredWindowCapture: Bitmap
    ) {
        val context = context ?: return
        startActivity(
            TemplatePagePreviewActivity.newIntent(
                context = context,
                previewId = EntryPoint.SubCategory.value,
                backgroundImage = blurredWindowCapture.cropToEvenSize(),
                templateInfoUIData = TemplatePagePreviewActivity.UIDataModel.from(
                    template = templateCollageProject,
                    categoryId = EntryPoint.SubCategory.value,
                    categoryName = "template",
                    title = buildCategoryTitle
                )
            )
        )
        // Replaces the default activity transition with a fade; it must follow startActivity to
        // apply to that launch.
        activity?.overridePendingTransition(
            com.garviria.renrenex.google_beta.R.anim.fade_in_transition,
            com.garviria.renrenex.google_beta.R.anim.fade_out_transition
        )
    }

    /**
     * Opens a preview dialog that carries the template's own category fields, the event's category
     * id and the current VIP status. An image tap inside the dialog calls onTemplateSelected with
     * the same title as the open handler's non-preview path.
     */
    private fun createClickHandler(): (TemplateClickEvent) -> Unit = {
        TemplatePreviewDialogFragment.newInstance(
            it.template.categoryId,
            it.template.categoryName,
            it.categoryId,
            templateViewModel.isVipUser()
        ).apply {
            onImageClicked {
                templateViewModel.onTemplateSelected(it.templateId, it.template.isVipTemplate, buildCategoryTitle)
            }
        }.show(childFragmentManager, null)
    }

    /**
     * Only a VIP template opened by a VIP user gets the blurred-window preview path; every other
     * case goes straight to onTemplateSelected. If no bitmap can be captured, for example because
     * the fragment is detached, the tap does nothing.
     */
    private fun createOpenHandler(): (TemplateClickEvent) -> Unit = {
        if (it.template.isVipTemplate && premiumChecker.isVipUser()) {
            activity?.captureBitmapDefault()?.let { window ->
                templateViewModel.setSource(buildCategoryTitle)
                templateViewModel.previewTemplate(window, it.templateId, "")
            }
        } else {
            templateViewModel.onTemplateSelected(it.templateId, it.template.isVipTemplate, buildCategoryTitle)
        }
    }

    private fun updateTemplateList(categories: List<TemplateCollageProject>) {
        adapter.setCategories(categories)
    }

    /**
     * Each known state shows exactly one of the error view, the bottom loader or the list. A null
     * or unlisted state leaves visibility unchanged.
     */
    private fun updateLoadingState(state: StartPageState?) {
        when (state) {
            StartPageState.Loading -> {
                requireErrorBinding.root.visibility = View.GONE
                requireBinding.bottomLoadingView.visibility = View.VISIBLE
                requireBinding.recyclerTemplateList.visibility = View.GONE
            }
            StartPageState.Grid -> {
                requireErrorBinding.root.visibility = View.GONE
                requireBinding.bottomLoadingView.visibility = View.GONE
                requireBinding.recyclerTemplateList.visibility = View.VISIBLE
            }
            StartPageState.NoInternet -> {
                requireErrorBinding.root.visibility = View.VISIBLE
                requireBinding.bottomLoadingView.visibility = View.GONE
                requireBinding.recyclerTemplateList.visibility = View.GONE
            }
            else -> Unit
        }
    }

    /**
     * The error is logged even when the fragment has no activity. The toast is posted through
     * runOnUiThread so it is shown on the main thread whatever thread the stream delivers on.
     */
    private fun showOpenTemplateError(error: Throwable) {
        errorLogger.log(error)
        val activity = activity ?: return
        activity.runOnUiThread {
            Toast.makeText(activity, com.garviria.renrenex.google_beta.R.string.restore_failed, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The error and footer bindings are nested inside the root binding, so they are taken from
        // it here and share its lifetime.
        binding = ContentListBinding.inflate(layoutInflater, container, false)
        errorBinding = requireBinding.searchHeader
        fabBinding = requireBinding.footerProgress
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every Rx subscription made in onViewCreated, so a recreated view does not receive
        // events twice.
        disposables.clear()
        binding = null
        errorBinding = null
        fabBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the context check, so the grid and button listener are set up even when no
        // observers get registered.
        setupViews()

        // Without a context, none of the observers below are attached; the captured context is
        // reused later for the VIP pop-up intent.
        val context = context ?: return

        // LiveData observers are bound to viewLifecycleOwner, so they stop before the bindings are
        // nulled and never reach requireBinding too late.
        startPageViewModel.templates.observe(viewLifecycleOwner, this::updateTemplateList)
        startPageViewModel.state.observe(viewLifecycleOwner, this::updateLoadingState)

        templateViewModel
            .observeError()
            .observeIoObservable()
            .subscribe(this::showOpenTemplateError)
            .addTo(disposables)

        templateViewModel
            .observeOpenTemplate()
            .observeIoObservable()
            .subscribe(this::navigateDrasaLor)
            .addTo(disposables)

        templateViewModel
            .observeOpenTemplatePreview()
            .observeIoObservable()
            .subscribe { (t, bitmap) ->
                openTemplatePreview(t, bitmap)
            }
            .addTo(disposables)

        templateViewModel
            .loadingState()
            .observe(viewLifecycleOwner) {
                // This is the view model's own loading flag, separate from the bottom loader that
                // is driven by StartPageState.
                requireBinding.loadingView.isVisible = it
            }

        templateViewModel
            .observeOpenVipPage()
            .observeIoObservable()
            .subscribe { launchVipPopUp(context, it) }
            .addTo(disposables)
    }

    /**
     * The string from observeOpenVipPage is passed unchanged to VipPopUpActivity together with the
     * StartFeedVipTemplate entry point.
     */
    private fun launchVipPopUp(context: Context, it: String) {
        val intent = VipPopUpActivity.createIntent(context, EntryPoint.StartFeedVipTemplate, it)
        startActivity(intent)
    }

    companion object {
        private const val PHOTO_GRID_SPAN_COUNT = 2
        private const val CATEGORY_ID_PROPERTY = "category_id"

        /**
         * Storing the id in the arguments Bundle lets it survive fragment recreation, which the
         * categoryId delegate and StartPageViewModel depend on.
         */
        fun newInstance(categoryId: String): StartPageFragment =
            StartPageFragment().apply {
                arguments = Bundle().apply {
                    putString(CATEGORY_ID_PROPERTY, categoryId)
                }
            }
    }
}
