/*
 * Builds the home screen. It inflates the layout, drives a vertical list through
 * HomeFeedEpoxyController, and attaches the bottom bar and toolbar binders. Feed items from
 * StartFeedViewModel pass through render, which records feed widgets by position for impression
 * tracking and sends the list and the current VIP flag to the controller. Clicks come back through
 * the listener from createFeedListener. They are dispatched by content type either to
 * HomeNavigator or to TemplateFeedViewModel, whose results arrive as Rx streams handled in
 * bindViewModel. All Rx subscriptions share one CompositeDisposable that is cleared in
 * onDestroyView, and onCreateView must run before onViewCreated because binding, controller and
 * widgetTracker are assigned there.
 */
package com.garviria.renrenex.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.EventSender
import com.garviria.renrenex.content.template.domain.TemplateFeedViewModel
import com.garviria.renrenex.content.template.view.TemplatePreviewDialogFragment
import com.garviria.renrenex.content.template.view.page.TemplatePagePreviewActivity
import com.garviria.renrenex.editor.util.ImageInfoFactory
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.navmenu.NavMenuActivity
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.startfeed.FeedItem
import com.garviria.renrenex.startfeed.StartFeedItem
import com.garviria.renrenex.startfeed.StartFeedState
import com.garviria.renrenex.startfeed.view.HomeFeedEpoxyController
import com.garviria.renrenex.startfeed.viewmodel.StartFeedViewModel
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.captureBitmap
import com.garviria.util.android.ext.compressToBytes
import com.garviria.util.android.ext.showShortToast
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.config.EventAvailability
import com.garviria.util.debug.logException
import com.garviria.util.model.SharedImageFile
import com.garviria.util.rxutil.observeOnMain
import com.garviria.util.rxutil.subscribeInBackground
import com.garviria.widget.recyclerview.ItemShownEvent
import com.garviria.widget.recyclerview.DoodleModelProvider
import connectivity.NetworkState
import app.binding.HomeBinding
import experiment.Experiment
import app.feed.ContentType
import app.feed.Feed
import app.feed.FeedComponent
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import ui.popup.PopupDialogFragment
import quickaction.QuickActionItem
import quickaction.QuickActionPopup
import app.video.playback.StartFeedVideoStatusSnapshot

class HomeFragment : Fragment() {
    private lateinit var binding: HomeBinding
    private val startFeedViewModel: StartFeedViewModel by viewModel()
    private val templateViewModel: TemplateFeedViewModel by viewModel { parametersOf(false) }
    /**
     * The navigator is built with this fragment as its Koin parameter, so navigation is bound to
     * this fragment instance.
     */
    private val homeRouter: HomeNavigator by inject { parametersOf(this) }
    /**
     * Unlike the lazy `by inject` properties, this and the next property are resolved eagerly when
     * the fragment is constructed, so both containers must already be set up by then.
     */
    private val analytics: EventSender = KoinJavaComponent.get(EventSender::class.java)
    private val purchaseRepository: PurchaseRepository = ServiceLocator.get(PurchaseRepository::class.java)
    /**
     * Holds a value only between onCreateView and onDestroyView; every use goes through `?.`, so
     * calls outside that window do nothing.
     */
    private var controller: HomeFeedEpoxyController? = null
    /**
     * Cleared rather than disposed in onDestroyView, so the same container can collect
     * subscriptions again when the view is recreated.
     */
    private val disposables = CompositeDisposable()
    private val connectivity: NetworkState by inject()
    private val featureFlags: Experiment by inject { parametersOf("multipage_android") }
    private var widgetTracker: DoodleModelProvider<Feed>? = null
    /**
     * Maps list positions to Feed items and is shared by reference with widgetTracker;
     * indexWidgets only adds or overwrites entries.
     */
    private val widgetImages: MutableMap<Int, Feed> = mutableMapOf()
    private var pendingImage: SharedImageFile? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeBinding.inflate(layoutInflater, container, false)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
            // Returns child views to the shared pool when the RecyclerView is detached from its
            // window.
            recycleChildrenOnDetach = true
        }
        val config = ConfigPrefs.getPreferences(requireContext().applicationContext)
        // The flag is read before the controller is created and is set to true right after. On the
        // first creation the controller gets false, and every later creation passes true, so the
        // animation is offered only once.
        val hasAnimatePlayed = config.getBoolean("start_page_exp_round_four_is_animation_showed", false)
        val epoxyController = HomeFeedEpoxyController(
            requireContext(),
            lifecycle,
            startFeedViewModel.cellsById,
            hasAnimatePlayed,
            Glide.with(requireActivity()),
            createFeedListener()
        )
        config.edit {
            putBoolean("start_page_exp_round_four_is_animation_showed", true)
        }

        val epoxyAdapter = epoxyController.adapter

        binding.listContainer.apply {
            this.layoutManager = layoutManager
            adapter = epoxyAdapter
        }
        // Reports visibility changes of list items to the Epoxy models.
        EpoxyVisibilityTracker().attach(binding.listContainer)
        controller = epoxyController
        // With VisibilityRule.Full, an item counts as shown only when it is fully visible. The
        // resulting events are observed in observeWidgets.
        widgetTracker = DoodleModelProvider(
            binding.listContainer,
            widgetImages,
            DoodleModelProvider.VisibilityRule.Full,
            lifecycle
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops Rx callbacks that would otherwise touch the binding of a view that no longer
        // exists.
        disposables.clear()
        // Detaches the adapter so the RecyclerView no longer holds the controller's adapter after
        // the view is gone.
        binding.listContainer.adapter = null
        controller = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other activities, so the event fires more
        // than once per fragment instance.
        analytics.sendHomePageShown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupToolBars and bindViewModel both add to disposables, so they must run after
        // onCreateView has created the binding.
        setupToolBars()
        bindViewModel()
        observeFeed()
        observeWidgets()
        applyBackground()
    }

    private fun setupToolBars() {
        // BottomBar
        HomeBottomBarController(
            this,
            disposables,
            binding.bottomBar,
            analytics,
            homeRouter
        ).bindEvents()
        // ToolBar
        HomeMenuBinder(
            this,
            binding.toolBar,
            analytics,
            purchaseRepository
        ).setUpClickListeners()
    }

    /**
     * Only HeaderComponent counts as a template component. openTemplateGrid uses this to choose
     * the grid, and handleVideoClick uses it to choose the start position.
     */
    private fun isTemplateComponent(feedComponent: FeedComponent): Boolean {
        return feedComponent is FeedComponent.HeaderComponent
    }

    /**
     * Handles a click on a feed item.
     */
    private fun handleFeedClick(
        button: String,
        feedComponent: FeedComponent,
        feedType: ContentType,
        uuid: String,
    ) {
        val deeplink = feedComponent.url
        // An empty URL ends the click here, before any navigation and before the click analytics
        // event.
        if (deeplink.isEmpty()) {
            return
        }
        // Takes the text after the last slash: "a/b/c" gives "c". With no slash, lastIndexOf is
        // -1, so the whole URL is used.
        val content = deeplink.substring(deeplink.lastIndexOf("/") + 1)
        val entryPoint = EntryPoint.HomePage.eventValue
        // Article receives the full deeplink while the other types receive only the last segment.
        // Types not listed navigate nowhere but are still tracked below.
        when (feedType) {
            ContentType.StickerBundle -> {
                homeRouter.openStickerBundlePreview(content)
            }

            ContentType.BackgroundBundle -> {
                homeRouter.openBackgroundBundlePreview(content)
            }

            ContentType.Template -> {
                openTemplate(content, feedComponent)
            }

            ContentType.TemplateCategory -> {
                openTemplateGrid(content, feedComponent)
            }

            ContentType.CategoryTag -> {
                homeRouter.openContentCategory(content)
            }

            ContentType.Article -> {
                homeRouter.openUrl(deeplink)
            }

            ContentType.Video -> {
                handleVideoClick(uuid, deeplink, feedComponent)
            }

            ContentType.Vip -> {
                homeRouter.openVipPopUp(EntryPoint.HomePageCard, null)
            }

            else -> {
                // Do nothing
            }
        }
        // The feed's position from the view model is sent as the card shuffle id, after the
        // navigation call has returned.
        val cardShuffleId = startFeedViewModel.indexOfFeed(uuid)
        analytics.sendStartFeedCardClick(
            entryPoint,
            button,
            feedType.typeName,
            uuid,
            cardShuffleId
        )
    }

    private fun openTemplateGrid(id: String, feedComponent: FeedComponent) {
        // A header opens the grid with its assetId as the first argument, or an empty string when
        // it is null. Any other component falls back to opening the single template.
        if (isTemplateComponent(feedComponent)) {
            val kitId = feedComponent.assetId
            homeRouter.openTemplateGrid(kitId ?: "", id)
        } else {
            openTemplate(id, feedComponent)
        }
    }

    private fun openTemplate(id: String, feedComponent: FeedComponent) {
        // The subscription flag comes from the component, and a null flag on a header product
        // counts as false. Unsupported component types are logged and nothing is loaded.
        val isVip = when (feedComponent) {
            is FeedComponent.ImageComponent -> feedComponent.getBySubscription
            is FeedComponent.SquareImageComponent -> feedComponent.getBySubscription
            is FeedComponent.HeaderComponent -> feedComponent.feedProduct.getBySubscription ?: false
            else -> {
                logException(IllegalStateException("unexpected FeedComponent for template: $feedComponent"))
                return
            }
        }
        // True only for image or square image components that report multiple components. Headers
        // and null results give false.
        val shouldPreview = (feedComponent as? FeedComponent.ImageComponent)?.hasMultipleComponents()
            ?: (feedComponent as? FeedComponent.SquareImageComponent)?.hasMultipleComponents() ?: false
        val assetId = feedComponent.assetId ?: ""
        // The preview path captures the activity window as a bitmap and returns silently when the
        // fragment has no activity. Otherwise the default path loads the template with its VIP
        // flag.
        if (shouldPreview && featureFlags.isVariantA) { // Template preview variant A
            val baseView = activity?.captureBitmap() ?: return
            templateViewModel.previewTemplate(baseView, id, assetId)
        } else {    // Default template flow
            templateViewModel.loadTemplate(id, isVip, assetId)
        }
    }

    private fun handleVideoClick(uuid: String, url: String, feedComponent: FeedComponent) {
        val isTemplate = isTemplateComponent(feedComponent)
        if (isTemplate) {
            // Header videos always start from 0. Other videos resume from the progress stored in
            // cellsById, which onActivityResult updates, or from 0 when there is no snapshot.
            homeRouter.openFullScreenVideo(uuid, url, 0)
        } else {
            val startPosition = startFeedViewModel.cellsById[uuid]?.progress ?: 0
            homeRouter.openFullScreenVideo(uuid, url, startPosition)
        }
    }

    /**
     * Starts the template preview screen for the given project and window capture.
     */
    private fun startTemplatePreview(
        templateCollageProject: TemplateProject,
        blurredWindowCapture: Bitmap
    ) {
        // A detached fragment has no context, so the preview is silently skipped. The capture is
        // compressed to bytes so it can travel in the Intent.
        val context = context ?: return
        val source = templateViewModel.featuredSource()
        startActivity(
            TemplatePagePreviewActivity.createIntent(
                context,
                EntryPoint.HomePage.eventValue,
                blurredWindowCapture.compressToBytes(),
                TemplatePagePreviewActivity.UIDataModel.create(
                    templateCollageProject,
                    "create screen",
                    "template",
                    source
                )
            )
        )
    }

    private fun observeFeed() {
        startFeedViewModel.items.observe(viewLifecycleOwner) { startFeedItems ->
            val ol = ArrayList(startFeedItems)
            render(StartFeedState(ol))
        }
    }

    private fun observeWidgets() {
        // widgetTracker is set in onCreateView, so it is non-null here because onViewCreated runs
        // afterwards.
        widgetTracker?.shownEvents?.observe(viewLifecycleOwner) { event ->
            onWidgetImpression(event)
        }
    }

    /**
     * Called when a widget feed becomes 100% visible.
     */
    private fun onWidgetImpression(event: ItemShownEvent<Feed>) {
        val startFeedImage = event.item
        val position = event.position

        // The position is sent as a string, so position 3 is sent as "3".
        analytics.sendStartFeedWidgetShown(
            "create screen",
            startFeedImage.type.toString(),
            startFeedImage.uuid,
            position.toString()
        )
    }

    private fun bindViewModel() {
        // observe goto VIP page action
        templateViewModel.observeOpenVipPage().subscribe {
            homeRouter.openVipPopUp(EntryPoint.StartFeedVipTemplate, it)
        }.addTo(disposables)
        // observe open template action
        templateViewModel.observeOpenTemplate().subscribe {
            homeRouter.openProjectInEditor(it, templateViewModel.featuredSource())
        }.addTo(disposables)
        // observe open template preview page action
        templateViewModel.observeOpenTemplatePreview()
            .observeOnMain()
            .subscribe {
                // The pair's first element is the project and its second element is the window
                // capture given to the preview screen.
                startTemplatePreview(it.first, it.second)
            }
            .addTo(disposables)
        // observe error
        templateViewModel.observeError()
            .subscribe {
                activity.showShortToast(R.string.an_error_occurred)
            }
            .addTo(disposables)
        // observe template load state
        templateViewModel.loadingState().observe(viewLifecycleOwner) { isTemplateLoading ->
            binding.loadingView.isVisible = isTemplateLoading
        }
        // VIP changes
        purchaseRepository.isVipChanges
            .subscribe { isVip ->
                controller?.updateVipState(isVip)
            }.addTo(disposables)
    }

    /**
     * The suppression covers the catch of Throwable in onComponentClick.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun createFeedListener() = object : HomeFeedEpoxyController.FeedEventListener {
        override fun onActionClick() {
            analytics.sendHomeMenuTap()
            startNavMenu()
        }

        override fun onTemplateClick() {
            analytics.sendHomeBrowseTap()
            // When offline, a no-internet dialog is shown instead of the template browser.
            if (connectivity.isConnected()) {
                homeRouter.openTemplateBrowser()
            } else {
                PopupDialogFragment(
                    R.layout.dialog_no_internet_toast,
                    R.dimen.cutout_no_internet_dialog_width,
                    R.dimen.cutout_no_internet_dialog_height
                ).show(childFragmentManager, "No Internet")
            }
        }

        override fun onSearchClick() {
            analytics.sendHomeSearchTap()
            homeRouter.openSearch()
        }

        override fun onFastModeClick() {
            homeRouter.openFastModeEditor()
            analytics.sendHomeAddPhotosTap()
            // Here the recipe parameters are set after navigation starts, while the grid and
            // freestyle handlers set them before navigating.
            RecipeTracker.setCommonParams(
                "create screen",
                "add photos",
                "",
                "null",
                "false",
                "false"
            )
        }

        override fun onGridClick() {
            analytics.sendHomeGridTap()
            RecipeTracker.setCommonParams(
                "create screen",
                "grid",
                "",
                "null",
                "false",
                "false"
            )
            homeRouter.openGridFlow()
        }

        override fun onFreestyleClick() {
            analytics.sendHomeFreestyleTap()
            RecipeTracker.setCommonParams(
                "create screen",
                "freestyle",
                "",
                "null",
                "false",
                "false"
            )
            homeRouter.openFreestyleEditor()
        }

        override fun onComponentClick(
            button: String,
            feedComponent: FeedComponent,
            feedType: ContentType,
            uuid: String,
        ) {
            // Any failure while dispatching a feed click is only logged. A thrown exception also
            // skips the click analytics in handleFeedClick.
            try {
                handleFeedClick(button, feedComponent, feedType, uuid)
            } catch (e: Throwable) {
                logException(e)
            }
        }

        override fun onHolidayClick(feedComponent: FeedComponent.ImageComponent) {
            openTemplatePreviewFor(feedComponent)
        }

        // Footer clicks are ignored.
        override fun onFooterClick() = Unit
    }

    private fun openTemplatePreviewFor(feedComponent: FeedComponent.ImageComponent) {
        val link = feedComponent.url
        // The last URL segment becomes the template id given to openTemplate, as in
        // handleFeedClick.
        val assetId = link.substring(link.lastIndexOf("/") + 1)
        // The current VIP value, treated as false while unknown.
        val isVip = purchaseRepository.isVip.value ?: false
        TemplatePreviewDialogFragment.newInstance(feedComponent.imageUrl, feedComponent.displayImageUrl, feedComponent.getBySubscription, isVip)
            .apply {
                // Tapping the preview goes through openTemplate, so holiday cards follow the same
                // variant-A or load flow as feed template clicks.
                onPreviewClick = {
                    openTemplate(assetId, feedComponent)
                }
            }
            .also { it.show(parentFragmentManager, null) }
    }

    private fun applyBackground() {
        // Outside the named event period the toolbar uses mono_br94, and inside it the toolbar
        // uses mono_br96.
        val backgroundColor = if (!EventAvailability.isWithinPeriod("event_xmas_assets_2023")) {
            R.color.mono_br94
        } else {
            R.color.mono_br96
        }

        binding.toolBar.root.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                backgroundColor
            )
        )
    }

    /**
     * Keys are indexes in the items list. For example, [header, FeedItem(A), other, FeedItem(B)]
     * gives {1: A, 3: B}; items that are not FeedItem, or have a null feed, are skipped.
     */
    private fun indexWidgets(items: List<StartFeedItem<*>>) {
        items.indices.forEach { index ->
            (items[index] as? FeedItem)?.feed?.let { image ->
                widgetImages[index] = image
            }
        }
    }

    /**
     * Widgets are indexed even when the controller is null, in which case setData is skipped.
     */
    fun render(state: StartFeedState) {
        indexWidgets(state.items)
        val isVip = purchaseRepository.isVip.value ?: false
        controller?.setData(state.items, isVip)
    }

    @Suppress("NestedBlockDepth")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The result code is not checked here. The uuid must be present and already have a
            // snapshot; a missing progress extra gives 0. The new snapshot keeps the last rendered
            // frame and replaces only the progress, so progress 4500 gives a snapshot of (4500,
            // old frame).
            REQUEST_CODE_VIDEO_PLAYBACK -> {
                if (data != null) {
                    val uuid = data.getStringExtra(EXTRA_VIDEO_UUID) ?: return
                    val progress = data.getIntExtra(EXTRA_VIDEO_PROGRESS, 0)
                    val origin =
                        startFeedViewModel.cellsById[uuid] ?: return
                    startFeedViewModel.cellsById[uuid] =
                        StartFeedVideoStatusSnapshot(progress, origin.lastRenderedFrame)
                }
            }

            REQUEST_CODE_IMPORT_PICK_IMAGE_FROM_LOCAL -> {
                // On RESULT_OK, the image info is built from the file URI in the background, then
                // the editor opens with it; errors are logged. When pendingImage is null, the
                // chain short-circuits and nothing is subscribed.
                if (resultCode == Activity.RESULT_OK) {
                    pendingImage
                        ?.let {
                            Single.just(it)
                                .map { image -> ImageInfoFactory.fromUri(image.fileUri) }
                        }?.run {
                            subscribeInBackground()
                        }?.subscribe(
                            {
                                homeRouter.openEditorWithPhoto(it)
                            },
                            {
                                logException(it)
                            }
                        )?.addTo(disposables)
                } else {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Pop a Tooltip for your my collages
     *
     * @return a bool value to identify Tooltip will be show or not show
     */
    fun showTelveRenTooltip(listener: PopupWindow.OnDismissListener): Boolean {
        // Returns false when the tooltip has already been recorded as shown. Otherwise it
        // schedules the tooltip and sets the flag at once, before the posted popup runs, so a
        // popup that fails is not retried.
        val isTooltipShown = ConfigPrefs.getPreferences(activity)
            .getBoolean("pref_save_at_my_collage_showed", false)
        if (isTooltipShown) return false

        showTooltip(listener)
        ConfigPrefs.getPreferences(activity).edit {
            putBoolean("pref_save_at_my_collage_showed", true)
        }
        return true
    }

    private fun showTooltip(listener: PopupWindow.OnDismissListener) {
        val telveRenButton = binding.bottomBar.btnTelveren
        val bottomBar = binding.bottomBar.root
        // Posting defers the popup until the button has been laid out, so the anchor has a
        // position.
        telveRenButton.post {
            try {
                QuickActionPopup<QuickActionItem>(telveRenButton.context, bottomBar).apply {
                    addItemWithLayout(
                        QuickActionItem(
                            0,
                            getString(R.string.your_collages_are_saved_here),
                            null
                        ),
                        R.layout.action_item_wording
                    )
                    showAtAnchor(telveRenButton)
                    // Dismisses the popup after 2000 ms, and the listener is notified on
                    // dismissal.
                    dismissDelayed(2000L)
                    setOnDismissListener(listener)
                }
            } catch (e: Throwable) {
                // Failures while showing the tooltip are ignored
            }
        }
    }

    private fun startNavMenu() {
        // Skips the launch while the fragment is detached, being removed or hidden.
        if (isDetached || isRemoving || isHidden) return
        val intent = Intent(requireActivity(), NavMenuActivity::class.java)
        startActivity(intent)
    }

    companion object {
        /**
         * onActivityResult matches these request codes, and the two keys below are the extras it
         * reads from the video playback result.
         */
        private const val REQUEST_CODE_VIDEO_PLAYBACK = 102
        private const val REQUEST_CODE_IMPORT_PICK_IMAGE_FROM_LOCAL = 103
        private const val EXTRA_VIDEO_UUID = "arg_video_uuid"
        private const val EXTRA_VIDEO_PROGRESS = "arg_video_progress"
    }
}
