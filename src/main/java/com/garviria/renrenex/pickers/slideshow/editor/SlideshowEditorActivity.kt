/*
 * Runs a slideshow editor screen with a live preview, a horizontal photo strip that can be
 * reordered, and tabbed configuration pickers, then returns the edited configuration as Gson JSON.
 * An incoming configuration is read from the launching intent and applied to
 * SlideshowEditorViewModel; with none, the default is applied and the photo picker opens
 * automatically. LiveData and flows from the two view models are observed and pushed into the
 * views. Clicks, seek bar drags and picker results are sent back to those view models. onCreate
 * has to assign the binding views before any setup step and register observers before the initial
 * configuration is applied.
 */
package com.garviria.renrenex.pickers.slideshow.editor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.HapticFeedbackConstants
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.garviria.common.CBSize
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.PhotoPickerConfig.SelectionConstraint
import com.garviria.renrenex.photopicker.PhotoPickerConfig.SelectionLimitation
import com.garviria.renrenex.photopicker.PhotoPickerIntentFactory
import com.garviria.renrenex.pickers.slideshow.view.CBSlideshowView
import com.garviria.renrenex.pickers.slideshow.view.ConfigurationPickerView
import com.garviria.renrenex.pickers.slideshow.view.SlideshowPhotoAdapter
import com.garviria.util.android.AppHolder
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.debounce
import com.garviria.util.android.livedata.map2
import com.garviria.widget.recyclerview.ReorderCallback
import com.google.gson.Gson
import app.binding2.SlideshowPickerBinding
import app.click.setDebouncedOnClickListener
import app.extras.PreferencesProvider
import app.extras.StringExtraDelegate
import app.slideshow.BottomBarAction
import app.slideshow.MediaPreviewState
import app.slideshow.OnMoveListener
import app.slideshow.PickerTabState
import app.slideshow.SlideshowEditorState
import app.slideshow.SlideshowEditorViewModel
import app.slideshow.SlideshowPlaybackViewModel
import app.slideshow.SlideshowPhoto
import slideshow.SlideshowConfiguration
import resourceids.R
import ui.LinearSpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Locale

/**
 * Also serves as PreferencesProvider, backed by a private "SlideshowEditor" preferences file, and
 * as OnMoveListener, which gives haptic feedback and moves the adapter item.
 */
class SlideshowEditorActivity : AppCompatActivity(), PreferencesProvider, OnMoveListener {

    companion object {
        /**
         * The same key carries the incoming configuration and the JSON returned in the result
         * intent, so callers read the result under this key.
         */
        private const val EXTRA_CONFIG = "extra_configuration"
        private const val EXTRA_BACKUP_DIR = "extra_backup_folder"
        /**
         * Saved-state key for the flag that stops the automatic photo picker from opening again
         * after the activity is recreated.
         */
        private const val STATE_IS_CALLED = "save_state_photoPickerIntentForCreateCalled"

        /**
         * The fewest and most photos a slideshow may hold; used for the picker limits and for the
         * delete-refusal toast text.
         */
        private val minPhotoSize = 2
        private val maxPhotoSize = 20

        /**
         * With no configuration extra, onCreate applies the default configuration and opens the
         * photo picker on its own.
         */
        fun createIntent(context: Context, backupFolder: String): Intent {
            return Intent(context, SlideshowEditorActivity::class.java).apply {
                putExtra(EXTRA_BACKUP_DIR, backupFolder)
            }
        }

        /**
         * The configuration is stored as Gson JSON; onCreate turns it back into
         * SlideshowConfiguration with fromJson.
         */
        fun createIntentWithConfiguration(
            context: Context,
            slideshowConfiguration: SlideshowConfiguration,
            backupFolder: String
        ): Intent {
            val toJson = Gson().toJson(slideshowConfiguration)
            return Intent(context, SlideshowEditorActivity::class.java).apply {
                putExtra(EXTRA_BACKUP_DIR, backupFolder)
                putExtra(EXTRA_CONFIG, toJson)
            }
        }

        /**
         * Each photo limitation pairs a computed count with its message resource and the fixed
         * bound (2 or 20); the video limitation is built from 0.
         */
        fun selectionConstraint(minSelectedMediaCount: Int, maxChoicesScrapNum: Int): SelectionConstraint {
            val minPhoto = SelectionLimitation(
                minSelectedMediaCount,
                R.string.slideshow_min_photo_count,
                minPhotoSize
            )

            val maxPhoto = SelectionLimitation(
                maxChoicesScrapNum,
                R.string.slideshow_max_photo_count,
                maxPhotoSize
            )

            val maxVideo = SelectionLimitation.create(0)

            return SelectionConstraint(minPhoto, maxPhoto, maxVideo)
        }

        /**
         * Minutes come from truncated division by 60 and seconds from the truncated remainder;
         * 75.9f gives 1 and 15, so "1:15", and 605f gives "10:05".
         */
        private fun formatTime(inputSecond: Float): String {
            val minute = inputSecond.div(60).toInt()
            val second = inputSecond.rem(60).toInt()
            return String.format("%01d:%02d", minute, second)
        }
    }

    private val backupFolder by StringExtraDelegate(EXTRA_BACKUP_DIR, "")

    /**
     * Koin passes this activity to the view model factory as a parameter.
     */
    private val viewModel by viewModel<SlideshowEditorViewModel> { parametersOf(this) }

    private val playbackViewModel by viewModel<SlideshowPlaybackViewModel>()

    private lateinit var binding: SlideshowPickerBinding

    private lateinit var slideshowView: CBSlideshowView

    private lateinit var configurationPickerView: ConfigurationPickerView

    /**
     * Nullable because it is created only in setupPhotoList; observers reach it through safe
     * calls.
     */
    private var photoAdapter: SlideshowPhotoAdapter? = null

    private val analytics by inject<AnalyticsEvents>()

    private val photoPickerIntentFactory by inject<PhotoPickerIntentFactory>()

    /**
     * Assigned in setupTabs; updatePickerTab iterates it, so setupTabs must run before the tab
     * observer is registered in observeViewModel.
     */
    private lateinit var pickerTabs: List<TabUiModel>

    /**
     * Set once the automatic picker launch has happened, and restored in onCreate so a recreated
     * activity skips that launch.
     */
    private var photoPickerIntentForCreateCalled = false

    private var resultIntent: Intent? = null

    /**
     * Built on first use (adapter creation or a preview bitmap load), and backupFolder is read at
     * that moment.
     */
    private val resourcerManager by lazy {
        ElroDor.forActivity(this)
            .withBackupPath(backupFolder)
            .withStrategies(loadStrategy = LoadStrategy.LoadBackupWhenFailed)
            .withFallbackPcAssetEnabled(true)
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started.
     */
    private val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPhotoPickerResult(it)
        }

    /**
     * A single ChangeBounds instance is reused for every tab switch animation.
     */
    private val transition = ChangeBounds()

    /**
     * A given configuration also sets the canvas ratio and the transition picker directly; with
     * none, the default is applied and the picker opens after 400 with zero photos counted, so it
     * asks for 2 to 20.
     */
    private fun startInitAction(initConfigurationModel: SlideshowConfiguration?) {
        if (initConfigurationModel != null) {
            viewModel.applyConfiguration(initConfigurationModel)
            setCanvasAspectRatio(initConfigurationModel.aspectRatio)
            configurationPickerView.updateTransitionEffect(initConfigurationModel.transitionEffect)
        } else {
            viewModel.applyConfiguration(SlideshowConfiguration.DEFAULT_CONFIGURATION)

            if (!photoPickerIntentForCreateCalled) {
                lifecycleScope.launch {
                    delay(400)
                    photoPickerLauncher.launch(createPhotoPickerIntent(0))
                    photoPickerIntentForCreateCalled = true
                }

            }
        }
    }

    /**
     * None collapses the top guideline to item spacing and pins the picker under guidelineStart;
     * any other tab sets its layout, grows the guideline to item size and pins the picker under
     * guidelineTop.
     */
    private fun updatePickerTab(tab: PickerTabState) {
        if (tab == PickerTabState.None) {
            binding.root.rewireConstraints {
                val dividerHeight = resources.getDimensionPixelSize(R.dimen.dimen_item_spacing)
                constrainHeight(binding.guidelineTop.id, dividerHeight)
                connect(binding.configPicker.id, ConstraintSet.TOP, binding.guidelineStart.id, ConstraintSet.BOTTOM)
            }
        } else {
            configurationPickerView.setPickerTabLayout(tab)
            binding.root.rewireConstraints {
                val pickerHeight = resources.getDimensionPixelSize(R.dimen.dimen_item_size)
                constrainHeight(binding.guidelineTop.id, pickerHeight)
                connect(binding.configPicker.id, ConstraintSet.TOP, binding.guidelineTop.id, ConstraintSet.BOTTOM)
            }
        }
        // Animates the bounds change of the root through the shared ChangeBounds.
        TransitionManager.beginDelayedTransition(binding.root, transition)

        // Highlight is decided by the view model's current tab, not the argument; called from the
        // tab observer, the two match.
        pickerTabs.forEach {
            updateTabButton(
                it.image,
                it.text,
                it.tab == viewModel.liveSelectedTab.value
            )
        }
    }

    /**
     * @param aspectRatio width : height
     */
    private fun setCanvasAspectRatio(aspectRatio: Float) {
        // Width is screen width minus two corner radii, and height is that width divided by the
        // ratio, truncated: 1080 px with a 16 px radius and 16:9 gives 1048 by 589.
        val cornerRadius = resources.getDimensionPixelSize(R.dimen.dimen_item_radius)
        val canvasWidth = AppHolder.displayInfo.screenSize.width - cornerRadius * 2
        val canvasSize = CBSize(canvasWidth, (canvasWidth / aspectRatio).toInt())
        slideshowView.setCanvasSize(canvasSize)

        // Throws if the view is not laid out by a ConstraintLayout; the ratio string keeps the
        // view's proportions equal to the canvas.
        val layoutParams = slideshowView.layoutParams as? ConstraintLayout.LayoutParams
            ?: throw IllegalArgumentException(" cannot be casted to ")
        layoutParams.dimensionRatio = "${canvasSize.width}:${canvasSize.height}"
        slideshowView.layoutParams = layoutParams
    }

    private fun updateEditorState(editorState: SlideshowEditorState) {
        // Enum values map to ViewSwitcher child indices, so the order of children in the layout
        // must match; the exhaustive when forces a mapping for any new value.
        binding.secondSwitcher.displayedChild = when (editorState.mediaPreviewState) {
            MediaPreviewState.PhotoList -> 0
            MediaPreviewState.SelectPhoto -> 1
        }
        binding.switcher.displayedChild = when (editorState.bottomBar) {
            BottomBarAction.PickerTab -> 0
            BottomBarAction.Delete -> 1
        }
    }

    /**
     * A cancelled picker (no data) or missing extras leaves the photos unchanged; a missing list
     * adds an empty list, and each ImageInfo url becomes a SlideshowPhoto.
     */
    private fun handlePickedPhotos(data: Intent?) {
        if (data == null) return

        val bundle = data.extras ?: return

        val photoInfos = bundle.getParcelableArrayList<ImageInfo>("params_photo_infos") ?: emptyList()

        viewModel.addPhotos(photoInfos.map { SlideshowPhoto(it.url) })
    }

    private fun createPhotoPickerIntent(currentSelectedPhotoCount: Int): Intent {
        // The minimum still needed is 2 minus the current count, floored at 0, and the maximum is
        // 20 minus the count: 1 photo gives 1 and 19, 5 photos give 0 and 15.
        val selectionLimitationSum = minPhotoSize - currentSelectedPhotoCount

        val minSelectedMedia = when {
            selectionLimitationSum > 0 -> selectionLimitationSum
            else -> 0
        }

        val maxChoicesScrapNum = maxPhotoSize - currentSelectedPhotoCount
        val selectionConstraint = selectionConstraint(minSelectedMedia, maxChoicesScrapNum)

        val config = PhotoPickerConfig(
            PhotoPickerConfig.NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION,
            false,
            false,
            true,
            true,
            true,
            selectionConstraint = selectionConstraint,
            editorSessionStrategy = PhotoPickerConfig.EditorSessionStrategy.NONE
        )
        return photoPickerIntentFactory.createIntentWithConfig(this, config)
    }

    /**
     * A non-null model is logged and returned as JSON with RESULT_OK; null, from the close button
     * or an unset configuration, returns RESULT_CANCELED. Both paths then finish.
     */
    private fun finishWithResult(configurationModel: SlideshowConfiguration?) {
        if (configurationModel != null) {
            logConfiguration(configurationModel)

            val fromModel = Gson().toJson(configurationModel)
            val intent = Intent().apply { putExtra(EXTRA_CONFIG, fromModel) }
            setResult(RESULT_OK, intent)
        } else {
            setResult(RESULT_CANCELED)
        }

        finishEditor()
    }

    /**
     * slideshowView.release runs here and runs again in onDestroy.
     */
    private fun finishEditor() {
        binding.configPicker.unbind()
        slideshowView.release()
        finish()
    }

    /**
     * Every LiveData observer is tied to this activity's lifecycle; distinctUntilChanged keeps
     * equal values from redoing layout or refresh work.
     */
    private fun observeViewModel() {
        viewModel.liveEditorState.distinctUntilChanged()
            .observe(this) { updateEditorState(it) }
        viewModel.liveSelectedTab.distinctUntilChanged()
            .observe(this) {
                updatePickerTab(it)

                // Opening the Duration tab pushes the current speed again, alongside the liveSpeed
                // observer.
                if (it == PickerTabState.Duration) {
                    viewModel.liveSpeed.value?.let { intervalData ->
                        configurationPickerView.updateInterval(intervalData)
                    }
                }
            }

        // Configuration changes are debounced and deduplicated, then staged and refreshed in that
        // order so the preview draws the newest value.
        viewModel.liveConfiguration.debounce(30)
            .distinctUntilChanged()
            .observe(this) {
                slideshowView.setPendingConfiguration(it)
                slideshowView.refreshConfiguration()
            }

        // Only aspect-ratio changes resize the canvas, so other configuration edits do not redo
        // the layout.
        viewModel.liveConfiguration.map2 { it.aspectRatio }
            .distinctUntilChanged()
            .observe(this) { setCanvasAspectRatio(it) }

        viewModel.livePhotos.observe(this) { photoAdapter?.replacePhotos(it) }
        // With no photos the preview becomes invisible, keeping its space, and the hint shows.
        viewModel.liveHasPhotos.distinctUntilChanged()
            .observe(this) {
                slideshowView.isInvisible = !it
                binding.hintText.isGone = it
            }
        viewModel.liveSpeed.observe(this) { configurationPickerView.updateInterval(it) }
        viewModel.liveCanvasSize.observe(this) { configurationPickerView.updateCanvasSize(it) }
        // Each emission shows the minimum-photo message formatted with 2, collected while the
        // activity is at least CREATED.
        viewModel.confirmDeleteFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
            .onEach {
                val text = String.format(Locale.ENGLISH, getString(R.string.slideshow_min_photo_count), minPhotoSize)
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            }
            .flowOn(Dispatchers.Main)
            .launchIn(lifecycleScope)

        // Playback state both resumes or pauses the preview and swaps the play badge icon.
        playbackViewModel.enabled.distinctUntilChanged()
            .observe(this) {
                if (it) slideshowView.resume() else slideshowView.pause()
                binding.badgeImage.setImageResource(if (it) R.drawable.dot else R.drawable.triangle)
            }

        // Progress is time over duration as a percentage, truncated: 3 of 12 gives 25, with the
        // label "0:03". It is skipped until both values exist.
        playbackViewModel.playingTime.combineLatest(playbackViewModel.duration)
            .distinctUntilChanged()
            .observe(this) { (time, duration) ->
                if (time != null && duration != null) {
                    binding.secondLabel.text = formatTime(time)
                    binding.seekBar.progress = (time / duration * 100f).toInt()
                }
            }

        playbackViewModel.progress.observe(this) { slideshowView.setPlayingTime(it) }
        playbackViewModel.duration.observe(this) { binding.firstLabel.text = formatTime(it) }
    }

    /**
     * Sends the photo count, duration in seconds, transition style, preset label for the ratio and
     * "fill"/"fit" as strings.
     */
    private fun logConfiguration(configurationModel: SlideshowConfiguration) {
        val contentMode = when (configurationModel.contentMode) {
            SlideshowConfiguration.ContentMode.AspectFill -> "fill"
            SlideshowConfiguration.ContentMode.AspectFit -> "fit"
        }
        val canvasSize = SlideshowConfiguration.presetForRatio(configurationModel.aspectRatio)

        analytics.tapSlideshowDone(
            configurationModel.assets.size.toString(),
            configurationModel.duration.timeInSecond.toString(),
            configurationModel.transitionEffect.styleName,
            canvasSize.label,
            contentMode
        )
    }

    /**
     * The text color is set after setTextAppearance because a text appearance can replace the text
     * color.
     */
    private fun updateTabButton(image: ImageView, text: TextView, isSelected: Boolean) {
        if (isSelected) {
            val highlightColor = ContextCompat.getColor(this, R.color.colorSwatchC)
            text.setTextAppearance(R.style.styleDialog)
            text.setTextColor(highlightColor)
            image.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
        } else {
            val colorBaseA = ContextCompat.getColor(this, R.color.colorSwatchA)
            text.setTextAppearance(R.style.styleDefault)
            text.setTextColor(colorBaseA)
            image.setColorFilter(colorBaseA, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Stable IDs let RecyclerView match items across replacePhotos calls. Tapping a photo selects
     * it for deletion, and drags go to the view model's begin, reorder and finish methods.
     */
    private fun setupPhotoList() {
        binding.recyclerView.apply {
            adapter = SlideshowPhotoAdapter(resourcerManager, viewModel::selectPhotoForDelete)
                .apply { setHasStableIds(true) }
                .also { photoAdapter = it }

            layoutManager = LinearLayoutManager(this@SlideshowEditorActivity, LinearLayoutManager.HORIZONTAL, false)

            val horizontalDistance = 8.dpToPx()
            val verticalDistance = 12.dpToPx()
            addItemDecoration(
                LinearSpacingItemDecoration(
                    horizontalDistance,
                    verticalDistance,
                    0
                )
            )

            val reorderCallback = ReorderCallback(
                viewModel::reorderPhotos,
                viewModel::beginMove,
                viewModel::finishMove
            )
            ItemTouchHelper(reorderCallback).attachToRecyclerView(this)
        }
    }

    /**
     * Binds the configuration picker to both view models and pairs each tab state with its icon
     * and label for highlighting.
     */
    private fun setupTabs() {
        binding.configPicker.bind(viewModel, playbackViewModel)

        pickerTabs = listOf(
            TabUiModel(PickerTabState.Layout, binding.iconImage, binding.captionText),
            TabUiModel(PickerTabState.Duration, binding.overlayImage, binding.subtitleText),
            TabUiModel(PickerTabState.Transition, binding.arrowImage, binding.actionText)
        )
    }

    /**
     * The preview loads large bitmaps through resourcerManager and reports duration and playing
     * time back to the playback view model, which feeds the seek bar and labels. The default ratio
     * set here is replaced when startInitAction applies a given configuration.
     */
    private fun setupSlideshowView() {
        slideshowView.apply {
            rescaleToMeasuredSizeChanged = true
            bind(
                viewModel.liveConfiguration.value ?: SlideshowConfiguration.DEFAULT_CONFIGURATION,
                { url -> resourcerManager.load(url, DisplaySize.LARGE).singleBitmapResult() },
                playbackViewModel::setDuration,
                playbackViewModel::setPlayingTime
            )
        }
        setCanvasAspectRatio(SlideshowConfiguration.DEFAULT_ASPECT_RATIO)
    }

    /**
     * Most handlers also clear the photo selection, so any tap outside the strip drops a pending
     * delete.
     */
    private fun setupClickListeners(){
        binding.previewImage.setOnClickListener { finishWithResult(null) }

        binding.frameTop.setOnClickListener {
            finishWithResult(viewModel.liveConfiguration.value)
        }

        binding.badgeImage.setOnClickListener {
            playbackViewModel.toggleEnabled()
            viewModel.clearSelection()
        }

        binding.slideshowView.setOnClickListener {
            playbackViewModel.toggleEnabled()
            viewModel.clearSelection()
        }

        binding.backButton.setOnClickListener {
            analytics.tapSlideshowPlusButton()

            // A missing photo list counts as zero, so the picker limits become 2 to 20.
            val currentSelectedPhotoCount = viewModel.livePhotos.value?.size ?: 0
            photoPickerLauncher
                .launch(createPhotoPickerIntent(currentSelectedPhotoCount))
            viewModel.clearSelection()
        }

        binding.ctaButton.setOnClickListener {
            analytics.tapSlideshowSelectPhotos()

            val currentSelectedPhotoCount = viewModel.livePhotos.value?.size ?: 0
            photoPickerLauncher
                .launch(createPhotoPickerIntent(currentSelectedPhotoCount))
        }
        binding.iconImage.setOnClickListener {
            viewModel.selectTab(PickerTabState.Layout)
            viewModel.clearSelection()
        }
        binding.overlayImage.setOnClickListener {
            viewModel.selectTab(PickerTabState.Duration)
            viewModel.clearSelection()
        }
        binding.arrowImage.setOnClickListener {
            viewModel.selectTab(PickerTabState.Transition)
            viewModel.clearSelection()
        }

        // Debounced so repeated taps do not fire several delete requests.
        binding.closeImage.setDebouncedOnClickListener {
            viewModel.onDeleteClicked()
        }

        binding.seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags seek; progress becomes a fraction, so 40 gives 0.4.
                    if (fromUser) {
                        viewModel.clearSelection()
                        playbackViewModel.updateProgress(progress / 100f)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Playback stops while dragging and is switched on again on release, whatever
                    // its state before the drag.
                    playbackViewModel.setEnabled(false)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    playbackViewModel.setEnabled(true)
                }
            }
        )

        binding.emptyLayout.setOnClickListener { viewModel.clearSelection() }
        binding.footerLayout.setOnClickListener { viewModel.clearSelection() }
        binding.topLayout.setOnClickListener { viewModel.clearSelection() }
    }

    private fun onPhotoPickerResult(result: ActivityResult) {
        // Keeps the raw result intent, then adds any picked photos.
        resultIntent = result.data
        handlePickedPhotos(result.data)
    }

    override val preferences: SharedPreferences
        get() = getSharedPreferences("SlideshowEditor", MODE_PRIVATE)

    override fun onItemMoved(fromIndex: Int, toIndex: Int) {
        // Haptic feedback marks each move; the adapter updates its own order at once.
        binding.recyclerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        photoAdapter?.movePhoto(fromIndex, toIndex)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after onCreate, so slideshowView is already assigned.
        slideshowView.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding and its views must be assigned before any setup step below uses them.
        binding = SlideshowPickerBinding.inflate(layoutInflater)
        slideshowView = binding.slideshowView
        configurationPickerView = binding.configPicker
        val initConfigurationString = intent.getStringExtra(EXTRA_CONFIG)
        val initConfigurationModel = initConfigurationString?.let {
            Gson().fromJson(it, SlideshowConfiguration::class.java)
        }

        // The flag is restored before startInitAction reads it, so a recreated screen does not
        // reopen the picker.
        if (savedInstanceState != null) {
            photoPickerIntentForCreateCalled = savedInstanceState.getBoolean(STATE_IS_CALLED, false)
        }

        setContentView(binding.root)

        // setupSlideshowView reads the configuration before startInitAction applies one, so it
        // binds the default and receives the real value through the observer.
        setupSlideshowView()
        setupTabs()
        setupPhotoList()
        observeViewModel()
        setupClickListeners()
        startInitAction(initConfigurationModel)
    }

    override fun onDestroy() {
        super.onDestroy()
        slideshowView.release()
    }

    override fun onPause() {
        super.onPause()
        // The preview pauses with the activity, in addition to the playback observer's own pause
        // and resume.
        slideshowView.pause()
    }

    override fun onResume() {
        super.onResume()
        slideshowView.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Persists whether the automatic picker launch already happened.
        outState.putBoolean(STATE_IS_CALLED, photoPickerIntentForCreateCalled)
    }

}
