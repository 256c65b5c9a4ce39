/*
 * Shows a template's pages as a horizontally swiping, snapping list over a blurred background
 * image passed in as bytes, with a call-to-action button above them. createIntent packs the extras
 * that the property delegates read back, and UIDataModel carries the template id, pages and
 * analytics labels across the intent by hand-written parceling. Tapping the button or a page
 * thumbnail calls templateViewModel.onTemplateSelected, and the view model streams observed in
 * observeViewModel either launch the editor or open the VIP pop-up. Tapping the root, a page item
 * or an empty area of the list closes the screen, and every close plays a slide-down animation.
 */
package com.garviria.renrenex.content.template.view.page

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.extras.ActivityByteArrayExtra
import app.extras.ActivityParcelableExtra
import app.extras.StringExtraDelegate
import res.CtaStrings
import res.Dimens
import res.Transitions
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.content.template.domain.CtaStatusMapper
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.setTextColorRes
import com.garviria.util.rxutil.observeMain
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.widget.recyclerview.EmptyAreaTapListener
import com.garviria.widget.recyclerview.PercentageEdgeDecoration
import com.garviria.widget.recyclerview.ScaleLinearLayoutManager
import collage.EditorFlow
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ui.binding.CardListBinding

class TemplatePagePreviewActivity : FragmentActivity() {

    companion object {
        /**
         * The extra keys "from", "background" and "ui_data" must match the keys read by the
         * delegates on the from, background and uiData properties.
         */
        fun createIntent(
            context: Context,
            from: String,
            blurredBackgroundData: ByteArray,
            uiData: UIDataModel
        ): Intent {
            return Intent(context, TemplatePagePreviewActivity::class.java).apply {
                putExtra("from", from)
                putExtra("background", blurredBackgroundData)
                putExtra("ui_data", uiData)
            }
        }

        // Page scale grows linearly with the screen aspect ratio, starting from 0.55 at 9:16.
        fun calculateScale(context: Context): Float {
            val feedWidth = ResourcesCompat.getFloat(context.resources, Dimens.page_scale_upper)
            val feedHeight = ResourcesCompat.getFloat(context.resources, Dimens.page_scale_lower)
            val screenSize = ScreenUtils.getScreenSize(context)
            // The slope is (upper minus lower) divided by 0.0795, added to 0.55 at an aspect ratio
            // of 0.5625. For example, if upper minus lower is 0.1, a 1080x1920 screen gives 0.55,
            // a width/height of 0.642 gives 0.65, and a 1080x2400 screen (0.45) gives about 0.41.
            return (feedWidth - feedHeight) / 0.0795f *
                (screenSize.width.toFloat() / screenSize.height - 0.5625f) + 0.55f
        }
    }

    /**
     * Falls back to "template feed" when the extra is absent; the value is matched against
     * EntryPoint event values when the VIP pop-up opens.
     */
    private val from: String by StringExtraDelegate("from", "template feed")
    /**
     * Both extras are nullable; setupViews finishes the screen when either one is missing.
     */
    private val background: ByteArray? by ActivityByteArrayExtra("background", null)
    private val uiData: UIDataModel? by ActivityParcelableExtra("ui_data", null)

    private lateinit var binding: CardListBinding
    private lateinit var adapter: TemplatePageAdapter

    private val disposables = CompositeDisposable()
    private val templateViewModel: TemplateFeedViewModel by viewModel {
        parametersOf(false)
    }
    /**
     * uiData is resolved only when the view model is first accessed, which happens in setupViews
     * after the intent extras are available.
     */
    private val pageViewModel: TemplatePagePreviewViewModel by viewModel {
        parametersOf(uiData)
    }
    private val analyticsTracker: AnalyticsEvents by inject()
    private val editorService: EditorProtocol by inject()

    /**
     * Snapshot of the TemplateProject fields this screen needs, plus the analytics labels, so the
     * project itself does not travel in the intent.
     */
    data class UIDataModel(
        val templateId: Long,
        val getBySubscription: Boolean,
        val pages: List<TemplateProject.Page>,
        val eventFrom: String,
        val eventSource: String,
        val eventTemplateCategoryName: String,
        val eventIsAnimated: Boolean
    ) : Parcelable {
        companion object {
            /**
             * eventIsAnimated is taken from project.hasAnimatedPage, and the three event strings
             * are passed through unchanged.
             */
            fun create(
                project: TemplateProject,
                eventFrom: String,
                eventSource: String,
                eventTemplateCategory: String
            ) = UIDataModel(
                templateId = project.id,
                getBySubscription = project.getBySubscription,
                pages = project.pages,
                eventFrom = eventFrom,
                eventSource = eventSource,
                eventTemplateCategoryName = eventTemplateCategory,
                eventIsAnimated = project.hasAnimatedPage
            )

            /**
             * Reads fields in exactly the order writeToParcel writes them: id, subscription flag,
             * page count, each page, three strings, then the animated flag. Any change to one side
             * must be mirrored on the other.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<UIDataModel> =
                object : Parcelable.Creator<UIDataModel> {
                    override fun createFromParcel(source: Parcel): UIDataModel {
                        val id = source.readLong()
                        val getBySubscription = source.readInt() != 0
                        // The page count is written before the pages, so it sizes the list and
                        // tells the loop how many parcelables to read.
                        val pageCount = source.readInt()
                        val pages = ArrayList<TemplateProject.Page>(pageCount).apply {
                            repeat(pageCount) {
                                // The !! throws if a page comes back null, so a malformed parcel
                                // fails here rather than producing a shorter list.
                                add(source.readParcelable(UIDataModel::class.java.classLoader)!!)
                            }
                        }
                        // The strings are non-null constructor parameters, so a null read throws
                        // here.
                        val eventFrom = source.readString()!!
                        val eventSource = source.readString()!!
                        val eventTemplateCategoryName = source.readString()!!
                        val eventIsAnimated = source.readInt() != 0
                        return UIDataModel(
                            id,
                            getBySubscription,
                            pages,
                            eventFrom,
                            eventSource,
                            eventTemplateCategoryName,
                            eventIsAnimated
                        )
                    }

                    override fun newArray(size: Int): Array<UIDataModel?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun describeContents(): Int {
            return 0
        }

        // Booleans are written as 1 or 0 ints, which createFromParcel turns back into booleans by
        // comparing with zero.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(templateId)
            dest.writeInt(if (getBySubscription) 1 else 0)
            dest.writeInt(pages.size)
            pages.forEach { dest.writeParcelable(it, flags) }
            dest.writeString(eventFrom)
            dest.writeString(eventSource)
            dest.writeString(eventTemplateCategoryName)
            dest.writeInt(if (eventIsAnimated) 1 else 0)
        }
    }

    /**
     * Tapping a page item closes the screen. Tapping a thumbnail selects the template with source
     * "preview" and does nothing if uiData is absent.
     */
    private val listener = object : TemplatePageAdapter.TemplatePageListener {
        override fun onItemClicked() {
            finish()
        }

        override fun onThumbnailClicked() {
            val uiData = this@TemplatePagePreviewActivity.uiData ?: return
            templateViewModel.apply {
                setSource("preview")
                onTemplateSelected(
                    uiData.templateId.toString(),
                    uiData.getBySubscription,
                    uiData.eventTemplateCategoryName
                )
            }
        }
    }

    /**
     * Every close path goes through here, so each one plays the slide-down exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, Transitions.template_page_preview_slide_down)
    }

    override fun onDestroy() {
        // Drops the open-template and VIP subscriptions so they cannot start activities after this
        // screen is gone.
        disposables.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slide-up enter animation, paired with the slide-down exit in finish().
        overridePendingTransition(Transitions.template_page_preview_slide_up, 0)

        // A missing background shows an error toast. setupViews checks both extras again and
        // returns early when either is null.
        if (background == null) {
            Toast.makeText(this, CtaStrings.error_loading_preview, Toast.LENGTH_LONG).show()
            finish()
        }
        binding = CardListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        observeViewModel()
        // track that user entered preview page
        uiData?.run {
            // Pricing is reported as "vip only" or "free" from getBySubscription, and the animated
            // flag is sent as "true" or "false" text.
            analyticsTracker.previewMultipageThumbnail(
                eventFrom,
                templateId.toString(),
                eventTemplateCategoryName,
                if (getBySubscription) "vip only" else "free",
                eventIsAnimated.toString()
            )
        }
    }

    private fun observeViewModel() {
        templateViewModel.run {
            loadingState().observe(this@TemplatePagePreviewActivity) { }
            observeOpenTemplate()
                .subscribe { project -> launchEditor(project) }
                .addTo(disposables)
            observeOpenVipPage()
                .observeMain()
                .subscribe { templateTitle ->
                    val entryPoint = when {
                        from == EntryPoint.HomePage.eventValue -> {
                            EntryPoint.StartFeedVipTemplate
                        }
                        else -> {
                            EntryPoint.values().firstOrNull { it.eventValue == from }
                                ?: EntryPoint.TemplateFeedVipTemplate
                        }
                    }
                    val intent = VipPopUpActivity.createIntent(this@TemplatePagePreviewActivity, entryPoint, templateTitle)
                    startActivity(intent)
                }.addTo(disposables)
        }
    }

    private fun setupViews() {
        // Local copies let the delegated nullable properties smart-cast to non-null after the
        // check below.
        val background = background
        val uiData = uiData
        if (background == null || uiData == null) {
            finish()
            return
        }
        binding.root.setOnClickListener {
            finish()
        }
        // The background bytes are decoded into a bitmap and shown behind the whole screen.
        binding.root.background = BitmapDrawable(
            resources,
            BitmapFactory.decodeByteArray(background, 0, background.size)
        )
        // Same selection path as a thumbnail tap, but tagged with source "button".
        binding.titleText.setOnClickListener {
            templateViewModel.apply {
                setSource("button")
                onTemplateSelected(
                    uiData.templateId.toString(),
                    uiData.getBySubscription,
                    uiData.eventTemplateCategoryName
                )
            }
        }
        // The page count is passed to the format string as text.
        binding.subtitleText.text = getString(
            CtaStrings.page_count,
            uiData.pages.size.toString()
        )

        // Each CTA status from the page view model sets the button's text, text color and
        // background through CtaStatusMapper.
        pageViewModel.uiState.observe(this) { status ->
            val mapper = CtaStatusMapper
            binding.titleText.text = mapper.getCtaText(binding.titleText.context, status)
            binding.titleText.setTextColorRes(mapper.getCtaColor(status))
            binding.titleText.background = mapper.getCtaDrawable(binding.titleText.context, status)
        }

        // The adapter must be built before setupRecyclerView, which reads the lateinit adapter
        // field. It uses the same scale as the item decoration so page sizing and edge spacing
        // agree.
        adapter = TemplatePageAdapter(listener, calculateScale(this)).apply {
            setPages(uiData.pages)
        }
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            addItemDecoration(PercentageEdgeDecoration(calculateScale(this@TemplatePagePreviewActivity)))
            layoutManager = ScaleLinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false,
                0.2f,
                false
            )
            adapter = this@TemplatePagePreviewActivity.adapter
            val snapHelper = PagerSnapHelper()
            // The snap helper is attached just before the first draw, after the list has been laid
            // out, so snapping then works on real item positions.
            doOnPreDraw {
                snapHelper.attachToRecyclerView(this)
            }
            // Taps that land between or outside pages close the screen, just like root taps.
            addOnItemTouchListener(
                EmptyAreaTapListener {
                    finish()
                }
            )
        }
    }

    private fun launchEditor(project: TemplateProject) {
        val uiData = uiData
        // Without uiData, the from and source fields are sent as empty strings and the category as
        // the text "null".
        RecipeTracker.setCommonParams(
            from = uiData?.eventFrom ?: "",
            source = uiData?.eventSource ?: "",
            collageId = project.id.toString(),
            templateCategory = uiData?.eventTemplateCategoryName ?: "null",
            isAnimated = project.hasAnimatedPage.toString(),
            isMultiPage = project.isMultiPage.toString()
        )
        // The editor intent is built on the IO scheduler and started on the main thread once it is
        // emitted. This subscription is not added to disposables.
        editorService
            .intentFor(
                context = this,
                project = project,
                editorFlow = EditorFlow.TEMPLATE.label
            )
            .subscribeIoObserveMainSingle()
            .subscribe {
                startActivity(it)
            }
        // Runs right after subscribing, without waiting for the editor intent to arrive.
        finish()
    }
}
