/*
 * Shows a template's pages in a horizontally scrolling list over a blurred background image and
 * lets the user apply the template. A caller builds the launch Intent with createIntent, and the
 * activity reads the background bytes and a UIDataModel back through extras delegates under the
 * same keys. onCreate binds the UI, subscribes to the view models and records a use event. The CTA
 * button and the adapter's use action both call useTemplate on PreviewViewModel, whose
 * templateReady stream drives navigateDrasaLor to log, open the editor and close the preview.
 */
package com.garviria.renrenex.template.preview

import analytics.EventTracker
import analytics.ShareRecorder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.y_2
import com.garviria.renrenex.model.TemplateCollageProject
import com.garviria.renrenex.template.PlanType
import com.garviria.renrenex.template.PreviewViewModel
import com.garviria.renrenex.template.logApplyTemplate
import com.garviria.util.android.ext.setVisibleIf
import com.garviria.util.currentWindowFullSize
import com.garviria.util.rxutil.applySchedulers
import com.garviria.widget.recyclerview.ScaleLinearLayoutManager
import cta.CtaButtonStyle
import databinding.ActivityTemplatePagePreviewBinding
import extras.BytesExtraDelegate
import extras.ParcelableExtraDelegate
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import repository.TemplateRepository
import res.R
import widget.ScaleItemDecoration
import widget.TapListener

internal class TemplatePagePreviewActivity : FragmentActivity() {
    private lateinit var binding: ActivityTemplatePagePreviewBinding
    private lateinit var adapter: PagePreviewAdapter

    private val compositeDisposable = CompositeDisposable()

    /**
     * Raw bytes of the blurred image, or null when the extra is absent; onCreate and bindUi both
     * finish the activity on null.
     */
    private val background by BytesExtraDelegate("background", null)

    private val uiData: UIDataModel? by ParcelableExtraDelegate("ui_data", null)

    private val previewViewModel: PreviewViewModel by viewModel { parametersOf(false) }
    /**
     * The view model is built lazily on first access, which happens in bindUi after uiData has
     * been checked for null there.
     */
    private val previewLoadViewModel: PreviewLoadViewModel by viewModel { parametersOf(uiData) }
    private val collageService: ShareRecorder by inject()
    private val templateRepository: TemplateRepository by inject()

    /**
     * Handed to the adapter; onUse does the same as the CTA button but reports the trigger
     * "preview", and does nothing when uiData is null.
     */
    private val listener = object : PagePreviewAdapter.Listener {
        override fun onClose() {
            finish()
        }

        override fun onUse() {
            uiData?.run {
                previewViewModel.setUseTemplateTrigger("preview")
                previewViewModel.useTemplate(
                    templateId.toString(),
                    eventTemplateCategoryName
                )
            }
        }
    }

    /**
     * Without uiData, the source falls back to an empty string and the category to the literal
     * text "null". finish runs right after subscribing, so the preview closes before the editor
     * Intent arrives, and startActivity runs only when createEditorIntent emits.
     */
    private fun navigateDrasaLor(page: TemplateCollageProject) {
        val from = uiData?.eventFrom ?: ""
        val templateCategory = uiData?.eventTemplateCategoryName ?: "null"
        EventTracker.logApplyTemplate(from, page, templateCategory)
        templateRepository.createEditorIntent(this, page, from)
            .applySchedulers()
            .subscribe { startActivity(it) }

        finish()
    }

    private fun observeViewModels() {
        previewViewModel.isLoading
            .observe(this) {
                // Intentionally ignored
            }

        // Each emitted project triggers one navigation; the subscription is disposed in onDestroy.
        previewViewModel.templateReady
            .subscribe(::navigateDrasaLor)
            .addTo(compositeDisposable)
    }

    private fun setupRecyclerView() {
        binding.pageList.run {
            // Computes the same factor that bindUi passes to the adapter.
            val scaleFactor = calculateScaleFactor(this@TemplatePagePreviewActivity)

            j(ScaleItemDecoration(scaleFactor))
            layoutManager = ScaleLinearLayoutManager(context, RecyclerView.HORIZONTAL, false, 0.2f, false)
            // Relies on bindUi having assigned the lateinit adapter first; calling this earlier
            // would throw.
            adapter = this@TemplatePagePreviewActivity.adapter
            val snapHelper = y_2()
            // Deferred until the list is about to draw for the first time.
            doOnPreDraw { snapHelper.b(this) }
            m(
                TapListener { finish() }
            )
        }
    }

    private fun bindUi() {
        // Both guards close the activity; after the toast in onCreate this is the path that stops
        // binding.
        val blurredBackgroundCpy = background ?: return finish()
        val uiData = uiData ?: return finish()

        with(binding) {
            // Tapping the background closes the preview
            root.setOnClickListener { finish() }
            // Set blurred background
            root.background = BitmapDrawable(
                resources,
                BitmapFactory.decodeByteArray(blurredBackgroundCpy, 0, blurredBackgroundCpy.size)
            )

            // CTA click listener & page count text
            ctaButton.setOnClickListener {
                previewViewModel.setUseTemplateTrigger("button")
                previewViewModel.useTemplate(uiData.templateId.toString(), uiData.eventTemplateCategoryName)
            }
            // The count comes from the size of the page list, so an empty list shows 0.
            numberOfPages.text = getString(
                R.string.template_page_count,
                uiData.pages.size.toString()
            )

            // Each CTA state sets the button's text, visibility and background together, following
            // the activity lifecycle.
            previewLoadViewModel.ctaState.let {
                it.observe(this@TemplatePagePreviewActivity) { state ->
                    ctaButton.run {
                        text = CtaButtonStyle.text(context, state)
                        setVisibleIf(CtaButtonStyle.isVisible(state))
                        background = CtaButtonStyle.background(context, state)
                    }
                }
            }

            // The replacement text shows only for a positive count; zero, which fromProject uses
            // for a missing count, hides it.
            if (uiData.lowerSuitablePhotosCount > 0) with(numberOfReplacementMedias) {
                visibility = View.VISIBLE
                text = getString(R.string.replacement_media_count,
                    uiData.lowerSuitablePhotosCount.toString())
            } else {
                numberOfReplacementMedias.visibility = View.GONE
            }
        }

        // Must be created before setupRecyclerView, which attaches it to the list.
        adapter = PagePreviewAdapter(listener, calculateScaleFactor(this))
        adapter.setPages(uiData.pages)

        setupRecyclerView()
    }

    override fun finish() {
        super.finish()
        // The exit animation also plays for the early finishes in onCreate and bindUi.
        overridePendingTransition(0, R.anim.preview_exit)
    }

    override fun onDestroy() {
        // Stops templateReady from navigating once the activity is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.preview_enter, 0)

        // finish does not end onCreate, so the layout is still inflated; bindUi then returns at
        // its own null check, and the later calls still run.
        if (background == null) {
            Toast.makeText(this, R.string.preview_load_failed, Toast.LENGTH_LONG).show()
            finish()
        }

        binding = ActivityTemplatePagePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bindUi()
        observeViewModels()
        // Records an event each time onCreate runs, including when the activity is recreated.
        logUseTemplate()
    }

    private fun logUseTemplate() {
        val useTemplateData = uiData ?: return
        // getBySubscription selects VIP, otherwise FREE.
        val planType = if (useTemplateData.getBySubscription) {
            PlanType.VIP
        } else {
            PlanType.FREE
        }

        collageService.recordUseTemplate(
            downloadFrom = useTemplateData.eventFrom,
            templateId = useTemplateData.templateId.toString(),
            templateCategory = useTemplateData.eventTemplateCategoryName,
            planType = planType.eventValue,
            isAnimated = useTemplateData.eventIsAnimated.toString()
        )
    }

    /**
     * Carries everything the preview needs across the Intent; its fields are written and read in
     * one fixed order.
     */
    data class UIDataModel(
        val templateId: Long,
        val getBySubscription: Boolean,
        val pages: List<TemplateCollageProject.Page>,
        val eventFrom: String,
        val eventTemplateCategoryName: String,
        val eventIsAnimated: Boolean,
        val lowerSuitablePhotosCount: Int,
    ) : Parcelable {
        /**
         * Booleans are stored as 1 or 0, and pages as a count followed by each page. This order
         * must match createFromParcel exactly.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeLong(templateId)
            writeInt(if (getBySubscription) 1 else 0)
            writeInt(pages.size)
            pages.forEach { writeParcelable(it, flags) }
            writeString(eventFrom)
            writeString(eventTemplateCategoryName)
            writeInt(if (eventIsAnimated) 1 else 0)
            writeInt(lowerSuitablePhotosCount)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UIDataModel> = object : Parcelable.Creator<UIDataModel> {
                // Reads fields in the write order; any nonzero int becomes true, and the strings
                // are non-null because the constructor requires them.
                override fun createFromParcel(parcel: Parcel) = parcel.run {
                    UIDataModel(
                        templateId = readLong(),
                        getBySubscription = readInt() != 0,
                        pages = run {
                            val size = readInt()
                            val list = ArrayList<TemplateCollageProject.Page?>(size)
                            repeat(size) { _ ->
                                list.add(readParcelable(UIDataModel::class.java.classLoader))
                            }
                            // The list is typed nullable for readParcelable, then cast without a
                            // runtime check of its elements.
                            @Suppress("UNCHECKED_CAST")
                            list as List<TemplateCollageProject.Page>
                        },
                        eventFrom = readString()!!,
                        eventTemplateCategoryName = readString()!!,
                        eventIsAnimated = readInt() != 0,
                        lowerSuitablePhotosCount = readInt(),
                    )
                }

                override fun newArray(size: Int): Array<UIDataModel?> = arrayOfNulls(size)
            }

            /**
             * A null lowerSuitablePhotosCount on the project becomes 0.
             */
            fun fromProject(
                project: TemplateCollageProject,
                eventFrom: String,
                eventTemplateCategory: String
            ): UIDataModel {
                return UIDataModel(
                    templateId = project.templateId,
                    getBySubscription = project.getBySubscription,
                    pages = project.pages,
                    eventFrom = eventFrom,
                    eventTemplateCategoryName = eventTemplateCategory,
                    eventIsAnimated = project.isAnimated,
                    lowerSuitablePhotosCount = project.lowerSuitablePhotosCount ?: 0,
                )
            }
        }
    }

    companion object {

        /**
         * Reads the two ratios from resources and takes the window's full width and height.
         */
        fun calculateScaleFactor(context: Context): Float {
            val pictureLayoutHeight = ResourcesCompat.getFloat(context.resources, R.dimen.template_picture_height_ratio)
            val anchorNormalRatio = ResourcesCompat.getFloat(context.resources, R.dimen.template_anchor_normal_height_ratio)
            val screenSize = context.currentWindowFullSize()

            // Linear in the screen aspect ratio, giving 0.55 at 9:16
            return (pictureLayoutHeight - anchorNormalRatio) / 0.0795f *
                (screenSize.width.toFloat() / screenSize.height - 0.5625f) + 0.55f
        }

        /**
         * The extra keys here must match the ones read by the BytesExtraDelegate and
         * ParcelableExtraDelegate fields.
         */
        fun createIntent(
            context: Context,
            blurredBackgroundData: ByteArray,
            uiData: UIDataModel,
        ): Intent = Intent(context, TemplatePagePreviewActivity::class.java).apply {
            putExtra("background", blurredBackgroundData)
            putExtra("ui_data", uiData)
        }

    }
}
