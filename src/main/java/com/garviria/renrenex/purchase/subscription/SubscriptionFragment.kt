/*
 * Shows a subscription screen with plan options and legal links in a bottom sheet next to a
 * looping promo video, and passes taps to two view models. onCreateView inflates the binding.
 * onViewCreated then builds the plan rows, sets up the sheet, icon and footer, subscribes to view
 * model streams and binds clicks. Later steps use views that earlier steps created. Each time the
 * fragment starts, the video is copied out of assets, and it is stopped on stop. All Rx
 * subscriptions share one CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.garviria.renrenex.purchase.subscription

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import app.purchase.binding.PurchaseScreenBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.purchase.PurchaseDrawables
import com.garviria.renrenex.purchase.PurchaseIds
import com.garviria.renrenex.purchase.PurchaseLayouts
import com.garviria.renrenex.purchase.PurchaseStrings
import com.garviria.renrenex.purchase.utils.UrlSpanFactory
import com.garviria.renrenex.purchase.utils.convertMarkdownLinks
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logError
import com.garviria.util.file.FileUtils
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garviria.renrenex.purchase.subscription.PcSubscription.PlanType
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.File
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewmodel.ExportTarget
import viewmodel.ExportViewModel

/**
 * 订阅
 */
internal class SubscriptionFragment : Fragment() {
    /**
     * These lateinit views are assigned in inflatePlanViews, so they must be set before
     * bindClickListeners, the plan observers or updatePlanSelection touch them.
     */
    private lateinit var monthlyPlanCheck: AppCompatRadioButton
    private lateinit var annualPlanCheck: AppCompatRadioButton
    private lateinit var annualPlanText: AppCompatTextView
    private lateinit var annualPlanOriginPriceText: AppCompatTextView

    /**
     * Assigned in setupBottomSheet; toggleBottomSheet fails if it runs before that.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Activity scoped, so other fragments of the same activity share this instance.
     */
    private val subscriptionViewModel by activityViewModel<SubscriptionViewModel>()

    private val videoViewModel by viewModel<ExportViewModel>()

    private val analytics: AnalyticsEvents = ServiceLocator.get(AnalyticsEvents::class.java)

    private val disposables = CompositeDisposable()

    /**
     * Set in onCreateView; requireBinding throws while it is null.
     */
    private var binding: PurchaseScreenBinding? = null

    /**
     * Makes the scroll analytics event fire at most once per fragment instance; nothing shown
     * resets it.
     */
    private var trackedOnce = false

    /**
     * The last progress toast is kept so that a new message cancels it instead of queueing behind
     * it.
     */
    private var lastToast: Toast? = null

    /**
     * Turns markdown-style links into HTML with convertMarkdownLinks and parses them with
     * Html.fromHtml; LinkMovementMethod makes the resulting links respond to taps.
     */
    private fun setMarkdownText(
        textView: TextView,
        @StringRes markdownResourceId: Int,
        spannableFactory: UrlSpanFactory,
    ) {
        textView.text =
            Html.fromHtml(
                convertMarkdownLinks(getString(markdownResourceId)),
            )
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setSpannableFactory(spannableFactory)
    }

    /**
     * The usage area is the same as [BottomSheetBehavior]'s peek height.
     *
     * When showing the usage, the distance between the [R.id.headerLayout] and the top edge of
     * the screen is equal to the distance between [R.id.headerLayout] and the video area.
     */
    private fun computePeekHeightPadding(): Int {
        val videoViewHeight = requireBinding().videoView.height
        val spaceHeight = ScreenUtils.getScreenHeight() - videoViewHeight
        val headerHeight = requireBinding().headerLayout.height

        // Splits the free space evenly above and below the header. For a 2000 px screen, an 800 px
        // video and a 400 px header, the space is 1200, so the padding is (1200 - 400) / 2 = 400.
        // A header taller than the space gets 0.
        val mt =
            if (spaceHeight > headerHeight) {
                (spaceHeight - headerHeight) / 2
            } else {
                0
            }
        // The padding is applied here as a side effect as well as being returned to
        // setupBottomSheet.
        requireBinding().headerLayout.setPadding(0, mt, 0, mt)

        return mt
    }

    private fun toggleBottomSheet() {
        trackViewOnce()

        // Any state other than expanded, including dragging or settling, is sent to expanded.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun requireBinding(): PurchaseScreenBinding = binding!!

    private fun loadVipVideo() {
        val videoFileName = subscriptionViewModel.videoFileName
        // Returns quietly when the fragment is not attached to a context.
        val context = getContext() ?: return

        // The Opt wrapper lets a failed copy reach the success branch as an empty value, because
        // an RxJava 2 Single cannot emit null.
        Single.fromCallable { loadVideoFile(videoFileName, context) }
            .subscribeIoObserveMainSingle()
            .subscribe({ opt ->
                val videoFile = opt.valueOrNull

                // An empty Opt leaves the video view untouched and only logs.
                if (videoFile == null) {
                    logError("error loading vip video")
                    return@subscribe
                }

                with(requireBinding().videoView) {
                    setVideoPath(videoFile.absolutePath)

                    // The player loops. It is started and paused at once, then restarted after 100
                    // * 2 = 200 ms. The view's background is cleared only at that restart, so it
                    // stays visible until then.
                    setOnPreparedListener { mediaPlayer ->
                        mediaPlayer.setLooping(true)
                        start()
                        pause()

                        postDelayed(
                            { start(); background = null },
                            100 * 2,
                        )
                    }
                }
            }, { e ->
                logError("error loading vip video", null, e)
            })
            .addTo(disposables)
    }

    private fun loadVideoFile(
        videoFileName: String,
        context: Context,
    ): Opt<File> {
        // copyAssetToCache may give null, which Opt holds as an empty value.
        return Opt(FileUtils.copyAssetToCache(videoFileName, context))
    }

    private fun observeViewModel() {
        subscriptionViewModel.run {
            // Each selection updates the radio buttons and the CTA, then reports the enum name in
            // lower case, for example Monthly becomes "monthly".
            selectedPlan.observe(viewLifecycleOwner) { selectedPlan ->
                updatePlanSelection(selectedPlan)

                analytics.selectSubscriptionPlan(selectedPlan.name.lowercase())
            }
            // The map is keyed by product id. The row texts are filled only when the monthly,
            // annual and "fake_id" entries are all present; otherwise the earlier texts stay.
            plans.observe(viewLifecycleOwner) { plans ->
                val monthlyPlan = plans[productIds.monthly] ?: return@observe
                val annuallyPlan = plans[productIds.annual] ?: return@observe
                plans["fake_id"] ?: return@observe

                requireBinding().run {
                    monthlyPlanCheck.text =
                        getString(PurchaseStrings.plan_name_for_monthly, monthlyPlan.price)
                    // The annual row shows a fixed "7" argument; the annual price goes into the
                    // origin price text instead.
                    annualPlanText.text =
                        getString(PurchaseStrings.plan_name_for_7_days_free, "7")
                    annualPlanOriginPriceText.text =
                        getString(PurchaseStrings.plan_description_for_annually, annuallyPlan.price)
                }
            }
        }

        videoViewModel.run {
            // A null progress value leaves the indicator unchanged.
            progress.observe(viewLifecycleOwner) { progress ->
                if (progress != null) {
                    requireBinding().downloadingIndicator.setProgress(progress)
                }
            }
            // Every message replaces the previous short toast. This subscription lives in
            // disposables, so it ends when the view is destroyed.
            progressSubject.observeMainObservable()
                .subscribe { message ->
                    lastToast?.cancel()

                    lastToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                    lastToast?.show()
                }
                .addTo(disposables)
            // A null value counts as false and hides the indicator.
            watermarkEnabled.observe(viewLifecycleOwner) { watermarkEnabled ->
                requireBinding().downloadingIndicator.isVisible = watermarkEnabled == true
            }
        }
    }

    private fun stopVideo() {
        requireBinding().videoView.stopPlayback()
    }

    private fun requestDownloads() {
        // Asks the export view model for ExportTarget.Both.
        videoViewModel.setTarget(ExportTarget.Both)
    }

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(requireBinding().scrollView)
        bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            // Only the settled expanded and collapsed states count as viewing the sheet; dragging
            // and settling are ignored.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED -> {
                        trackViewOnce()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Set the peek height
        val mainView = requireBinding().coordinator
        // doOnPreDraw runs once, after layout, so the video and header heights are measured. The
        // peek covers the header plus equal padding on both sides; for example, a 400 px header
        // with 400 px padding gives 1200.
        mainView.doOnPreDraw {
            val peekHeightPadding = computePeekHeightPadding()
            val peekHeight = requireBinding().headerLayout.height + peekHeightPadding * 2

            bottomSheetBehavior.peekHeight = peekHeight
        }
    }

    private fun setupLegalLinks() {
        // One factory instance is shared by both legal text views.
        val spanFactory = UrlSpanFactory()
        setMarkdownText(requireBinding().termsOfUseText, PurchaseStrings.subscription_creative_footnote_text, spanFactory)
        setMarkdownText(requireBinding().policyText, PurchaseStrings.subscription_creative_original_price_text, spanFactory)
    }

    private fun inflatePlanViews() {
        // Inflating with a null parent skips parent-based layout params. The rows are then added
        // to optionsLayout in order, monthly first and annual second.
        monthlyPlanCheck = LayoutInflater.from(context).inflate(PurchaseLayouts.monthly_plan_text_view, null) as AppCompatRadioButton
        val annuallyPlanSelectBox = LayoutInflater.from(context).inflate(PurchaseLayouts.annually_plan_text_view, null) as ViewGroup

        requireBinding().optionsLayout.addView(monthlyPlanCheck)
        requireBinding().optionsLayout.addView(annuallyPlanSelectBox)

        // The CTA starts with the annual wording until the selectedPlan observer sets it from the
        // current plan.
        requireBinding().ctaButton.textView.text = getString(PurchaseStrings.subscription_creative_cta_button_annually)

        annualPlanText = annuallyPlanSelectBox.findViewById(PurchaseIds.annually_plan_text)
        annualPlanCheck = annuallyPlanSelectBox.findViewById(PurchaseIds.annually_plan_check)
        annualPlanOriginPriceText = annuallyPlanSelectBox.findViewById(PurchaseIds.annually_plan_origin_price_text)
    }

    private fun setupFooter() {
        setupLegalLinks()
    }

    private fun setupViews() {
        setupBottomSheet()
        // Glide shows the placeholder until icon_250 loads into the header icon.
        Glide.with(this).load(PurchaseDrawables.icon_250).placeholder(PurchaseDrawables.icon_placeholder).into(requireBinding().iconImage)
        setupFooter()
    }

    /**
     * Method references route each view to a handler below; the two plan radios must already be
     * inflated.
     */
    private fun bindClickListeners() = requireBinding().run {
        previewImage.setOnClickListener(::onCloseClick)
        ctaButton.setOnClickListener(::onStartSubscribeClick)
        iconImage.setOnClickListener(::onToggleSheetClick)
        monthlyPlanCheck.setOnClickListener(::onMonthlyClick)
        annualPlanCheck.setOnClickListener(::onAnnualClick)
        // A tap on discountText goes to requestDownloads, not to the subscription view model.
        discountText.setOnClickListener(::onSubscribeClick)
    }

    // Click Event Handlers
    private fun onCloseClick(view: View) {
        subscriptionViewModel.performAction(SubscriptionViewModel.Action.CloseIcon)
    }

    private fun onStartSubscribeClick(view: View) {
        subscriptionViewModel.performAction(SubscriptionViewModel.Action.StartSubscribeIcon)
    }

    private fun onToggleSheetClick(view: View) {
        toggleBottomSheet()
    }

    private fun onMonthlyClick(view: View) {
        subscriptionViewModel.selectPlan(PlanType.Monthly)
    }

    private fun onAnnualClick(view: View) {
        subscriptionViewModel.selectPlan(PlanType.Annually)
    }

    private fun onSubscribeClick(view: View) {
        requestDownloads()
    }

    private fun trackViewOnce() {
        if (!trackedOnce) {
            trackedOnce = true
            // Called from both the toggle tap and the sheet callback; the flag keeps the event to
            // one report.
            analytics.scrollSubscriptionCreative()
        }
    }

    private fun updatePlanSelection(selectedPlan: PlanType) {
        // Exactly one radio ends up checked. Every plan other than Monthly takes the annual branch
        // and annual CTA text.
        if (selectedPlan == PlanType.Monthly) {
            monthlyPlanCheck.isChecked = true
            annualPlanCheck.isChecked = false

            requireBinding().ctaButton.textView.setText(PurchaseStrings.subscription_creative_cta_button_monthly)
        } else {
            monthlyPlanCheck.isChecked = false
            annualPlanCheck.isChecked = true

            requireBinding().ctaButton.textView.setText(PurchaseStrings.subscription_creative_cta_button_annually)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Uses the fragment's own layoutInflater and attaches to no container, leaving that to the
        // fragment manager.
        binding = PurchaseScreenBinding.inflate(layoutInflater)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the CompositeDisposable usable when a new view is created.
        disposables.clear()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the asset is copied and the video prepared again after each
        // stop.
        loadVipVideo()
    }

    override fun onStop() {
        super.onStop()
        stopVideo()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Order matters: plan views must exist before observers and click bindings use them, and
        // setupViews creates the bottom sheet behavior that toggleBottomSheet needs.
        inflatePlanViews()
        setupViews()
        observeViewModel()
        bindClickListeners()
    }

    companion object {
        fun create() = SubscriptionFragment()
    }
}
