/*
 * Hosts a tabbed media picker (gallery, optional videos, Facebook, optional Google photos) over
 * one shared selection view model, then routes the confirmed selection either back to the caller
 * or on to a follow-up screen. The view models must resolve in order: the selection and Google
 * view models take their parameters from pickerViewModel's config and the selection stream. In
 * onCreate the activity seeds the selection from intent extras, builds the tabs and subscribes to
 * the view model's event streams. Buttons and back presses feed the view model, and its
 * selectionEvents drive importMedias and then finishWithMedias. Camera capture shares
 * pendingSource between launchCamera, the result handler and the error cleanup.
 */
package com.garviria.renrenex.ui.photopicker

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.storage.StoragePermissionActivity
import collage.EditorFlow
import com.garviria.renrenex.activities.ImageLabelingActivity
import com.garviria.renrenex.activities.roi.ImageAnalysisActivity
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.editor.util.ImageInfoFactory
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.view.GalleryMediaPickerFragment
import com.garviria.renrenex.photopicker.view.MediaPreviewDialogFragment
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerConfigViewModel
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.renrenex.ui.photopicker.facebook.FacebookPhotoPickerFragment
import com.garviria.renrenex.ui.photopicker.google.GooglePhotoPickerFragment
import com.garviria.renrenex.ui.photopicker.google.GooglePhotoPickerViewModel
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.android.ext.addPageSelectedListener
import com.garviria.util.config.ConfigManager
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logException
import com.garviria.util.file.FileStore
import com.garviria.util.model.SharedImageFile
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.util.rxutil.toLiveData
import com.jakewharton.rxbinding2.view.RxView
import app.binding.ActivityPhotoThumbnailPickerBinding
import eventlog.EventLogger
import app.extras.ActivityNonNullParcelableExtra
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import searchsource.SearchSource
import editor.photopicker.PickerTabStateStore
import app.sync.UrlCache
import app.tabs.TabPagerAdapter

class PhotoPickerActivity : StoragePermissionActivity() {

    /**
     * Read anew on every access from the config's pathNext params. It is null when the key is
     * absent, so the fast-mode checks in the skip and back handlers simply fail.
     */
    private val startEditorFrom get() = pickerViewModel.config.pathNext.param["StartEditorFrom"]

    //<editor-fold desc="Views">
    private lateinit var binding: ActivityPhotoThumbnailPickerBinding
    /**
     * Holds the last limit toast so showToast can cancel it before showing a new one; otherwise
     * repeated messages would queue up.
     */
    private var toast: Toast? = null
    /**
     * Every Rx subscription in this activity is added here and cleared in onDestroy.
     */
    private val disposables = CompositeDisposable()
    //</editor-fold>

    //<editor-fold desc="Lazy">
    private val editorRouter by inject<EditorProtocol>()

    /**
     * Persists the last selected tab tag between sessions (written in saveTabState, read in
     * restoreTabState) and supplies the editor's initial state in launchEditor.
     */
    private val editorSessionStore by inject<PickerTabStateStore>()
    //</editor-fold>

    //<editor-fold desc="Intents">
    private val photoPickerConfig: PhotoPickerConfig by ActivityNonNullParcelableExtra(KEY_PHOTO_PICKER_CONFIG, PhotoPickerConfig())
    //</editor-fold>

    //<editor-fold desc="ViewModels">
    private val pickerViewModel: PhotoPickerConfigViewModel by viewModel { parametersOf(photoPickerConfig) }
    /**
     * Touching pickerViewModel.config here forces the config view model to be created first.
     */
    private val mediaViewModel: PhotoPickerSelectionViewModel by viewModel { parametersOf(pickerViewModel.config.selectionConstraint, pickerViewModel.config.selectionMode) }
    /**
     * The Google view model sees the current selection through a LiveData built from the selection
     * stream.
     */
    private val googleViewModel: GooglePhotoPickerViewModel by viewModel { parametersOf(mediaViewModel.selectedMediaStream.toLiveData()) }
    //</editor-fold>

    //<editor-fold desc="Subjects">
    private val backPressSubject = PublishSubject.create<Unit>()
    //</editor-fold>

    //<editor-fold desc="Services">
    private val analytics = ServiceLocator.get(AnalyticsEvents::class.java)
    private val eventLogger = ServiceLocator.get(EventLogger::class.java)
    //</editor-fold>

    private var pendingSource: SharedImageFile? = null
    /**
     * Lazy, so the adapter is first built when setupTabs adds tabs.
     */
    private val pagerAdapter by lazy { TabPagerAdapter(this, 1) }
    /**
     * Registered as a field initializer, before the activity reaches STARTED, as the result
     * registry requires. The grant boolean goes to onCameraPermissionGranted.
     */
    private val permissionLauncher = activityResultRegistry.register(
        "request_permission",
        this,
        ActivityResultContracts.RequestPermission(),
        ::onCameraPermissionGranted
    )

    /**
     * Tabs must exist before restoreTabState, because restoring looks up a tag's position in
     * pagerAdapter and selects it in the indicator.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoThumbnailPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadInitialMedia()
        initViews(savedInstanceState)
        bindViewModel()

        if (photoPickerConfig.isResumeSession) {
            restoreTabState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the page-selected listener added in setupTabs. clear() disposes all
        // subscriptions but leaves the container usable.
        binding.pickerFragmentPager.clearOnPageChangeListeners()
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()

        // Runs every time the activity returns to the foreground, including after the camera or a
        // follow-up screen.
        mediaViewModel.onDone()
    }

    /**
     * Only the camera request is handled here. The returned data is ignored because the capture is
     * written to pendingSource's file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_IMAGE_SOURCE) {
            handleImageSourceResult(resultCode)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun loadInitialMedia() {
        // A missing extras bundle or key yields an empty list, so replaceSelection always gets a
        // list.
        val photos = intent.extras?.getParcelableArrayList<ImageInfo>(PARAM_PHOTO_INFOS) ?: listOf()
        mediaViewModel.replaceSelection(photos)
    }

    private fun initViews(savedInstanceState: Bundle?) {
        setupBackPress()
        setupTabs(savedInstanceState)
        bindListeners()
    }

    /**
     * Back does not finish the activity directly: it only emits into backPressSubject, which
     * clears the selection. The activity ends when the view model emits clearEvents. The close
     * button takes the same path.
     */
    private fun setupBackPress() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backPressSubject.onNext(Unit)
                }
            }
        )
    }

    /**
     * Tab order is gallery, videos (unless excludeVideo), Facebook (always), then Google (only if
     * enabled). Positions shift with the config, so everything else finds tabs by tag, not by
     * index.
     */
    private fun setupTabs(savedInstanceState: Bundle?) {
        val config = pickerViewModel.config
        val gallery = GalleryMediaPickerFragment.createMediaPickerArgs(config)
        pagerAdapter.addTab(
            title = getString(R.string.photo_tab_gallery),
            fragmentName = GalleryMediaPickerFragment::class.java.name,
            args = gallery,
            tag = TAG_ADDER_GALLERY
        )

        if (!photoPickerConfig.excludeVideo) {
            val videos = GalleryMediaPickerFragment.createVideoPickerArgs(config)
            pagerAdapter.addTab(
                title = getString(R.string.photo_tab_video),
                fragmentName = GalleryMediaPickerFragment::class.java.name,
                args = videos,
                tag = TAG_ADDER_VIDEOS
            )
        }

        val facebook = Bundle().apply { putString("fb_user_id", "me") }
        pagerAdapter.addTab(
            title = getString(R.string.photo_tab_facebook),
            fragmentName = FacebookPhotoPickerFragment::class.java.name,
            args = facebook,
            tag = TAG_ADDER_FACEBOOK
        )

        if (isGoogleEnabled) {
            val googlePhotos = Bundle()
            pagerAdapter.addTab(
                title = getString(R.string.photo_tab_google),
                fragmentName = GooglePhotoPickerFragment::class.java.name,
                args = googlePhotos,
                tag = TAG_ADDER_GOOGLE_PHOTOS
            )
        }

        binding.pickerFragmentPager.adapter = pagerAdapter
        // Keeps two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        binding.pickerFragmentPager.offscreenPageLimit = 2
        // Maps the new position to its tag. Each known tag logs analytics, sets the title and
        // picks a SearchSource. A tag outside these four leaves source null, and the view model is
        // not told.
        binding.pickerFragmentPager.addPageSelectedListener {
            val tab = pagerAdapter.getTagAt(it)
            var source: SearchSource? = null
            when (tab) {
                TAG_ADDER_GALLERY -> {
                    analytics.tapSuperAdderTab("Gallery")
                    binding.titleText.text = getString(R.string.photos_from_gallery)
                    source = SearchSource.MEDIA
                }
                TAG_ADDER_VIDEOS -> {
                    analytics.tapSuperAdderTab("Videos")
                    binding.titleText.text = getString(R.string.photos_from_video)
                    source = SearchSource.VIDEO
                }
                TAG_ADDER_FACEBOOK -> {
                    analytics.tapSuperAdderTab("Facebook")
                    // The Facebook tab still opens when offline; the toast is only a warning.
                    if (!AppHolder.displayInfo.isNetworkConnected()) {
                        ActivityUtils.showLongToast(this, R.string.no_internet_connection)
                    }
                    binding.titleText.text = getString(R.string.photos_from_facebook)
                    source = SearchSource.FACEBOOK
                }
                TAG_ADDER_GOOGLE_PHOTOS -> {
                    analytics.tapSuperAdderTab("google photos")
                    binding.titleText.text = getString(R.string.photos_from_google)
                    source = SearchSource.GOOGLE
                }
            }

            if (source != null) {
                mediaViewModel.onTabSelected(source)
            }
        }

        // The page listener fires only on page changes, so the initial title is set by hand below
        // to match the first tab, which is gallery.
        binding.indicator.setupWithViewPager(binding.pickerFragmentPager)
        adjustTabWidths()
        binding.titleText.text = getString(R.string.photos_from_gallery)
    }

    /**
     * A null stored tag keeps the default first tab. getTabAt returns null for an out-of-range
     * position, so the safe call then skips selection.
     */
    private fun restoreTabState() {
        val lastTabTag = editorSessionStore.lastTabTag
        logDebug(TAG, "Recover photo picker editor session state (lastTabTag = $lastTabTag)")

        if (lastTabTag == null) return
        val position = pagerAdapter.indexOfTag(lastTabTag)
        binding.indicator.getTabAt(position)?.select()
    }

    /**
     * Stores the tag rather than the position, so a restored session still finds its tab when the
     * set of tabs differs.
     */
    private fun saveTabState() {
        val position = binding.indicator.selectedTabPosition
        val tab = pagerAdapter.getTagAt(position)

        logDebug(TAG, "Save photo picker editor session state (lastTabTag = $tab)")
        editorSessionStore.lastTabTag = tab
    }

    /**
     * The tab strip is the TabLayout's first child. Each tab is measured with unspecified specs
     * (0, 0) to get its natural width. When the total is narrower than the screen, the spare space
     * is spread as equal side margins. Example: a 1080 px screen with three tabs totalling 600 px
     * leaves 160 px per tab. If 4 dp is 12 px, the margin is 148 px, or 74 px on each side.
     */
    private fun adjustTabWidths() {
        val tabLayout = binding.indicator
        if (tabLayout.childCount <= 0) return
        val dispWidth = AppHolder.displayInfo.screenSize.width

        val tabs: View = tabLayout.getChildAt(0)
        if (tabs !is ViewGroup) return

        var width = 0
        tabs.children.forEach {
            it.measure(0, 0)
            width += it.measuredWidth
        }

        // Tabs that already fill or exceed the screen width are left at their natural size.
        if (width >= dispWidth) return
        // coerceAtLeast(0) keeps margins from going negative when the spare space per tab is under
        // 4 dp.
        val margin = ((dispWidth - width) / tabs.childCount - ScreenUtils.dpToPx(4)).coerceAtLeast(0)
        tabs.children.forEach {
            val layout = it.layoutParams as LinearLayout.LayoutParams
            layout.marginStart = margin / 2
            layout.marginEnd = margin / 2
            it.layoutParams = layout
        }
    }

    /**
     * debounce(150 ms) emits only after 150 ms without a click, so a burst of taps yields one
     * action. The subscriber then runs on RxJava's computation scheduler, not the main thread.
     */
    @SuppressLint("CheckResult")
    private fun bindListeners() {
        RxView.clicks(binding.doneButton)
            .debounce(150, TimeUnit.MILLISECONDS)
            .subscribe {
                mediaViewModel.confirmSelection()
            }.addTo(disposables)

        RxView.clicks(binding.skipButton)
            .debounce(150, TimeUnit.MILLISECONDS)
            .subscribe {
                // The skip event is logged only when the editor flow is fast mode. The empty
                // confirmation itself happens in every flow.
                if (startEditorFrom == EditorFlow.FAST_MODE.label) {
                    eventLogger.logWithParams("Pick photo - Skip", "from", "magic")
                }
                mediaViewModel.confirmEmptySelection()
            }.addTo(disposables)

        // Fast-mode analytics fire first, then the selection is cleared.
        backPressSubject.subscribe {
            if (startEditorFrom == EditorFlow.FAST_MODE.label) {
                analytics.backMagicPhoto()
            }
            mediaViewModel.clearSelection()
        }.addTo(disposables)

        binding.closeButton.setOnClickListener {
            backPressSubject.onNext(Unit)
        }

        // Only the count matters here. distinctUntilChanged skips redraws when the count stays the
        // same, for example when one photo is swapped for another.
        mediaViewModel.selectedMediaStream
            .map { selectedMediaList ->
                selectedMediaList.size
            }.distinctUntilChanged()
            .subscribe { selectedNum ->
                updateSelections(selectedNum)
            }.addTo(disposables)
    }

    /**
     * reloadEvents, limitReachedEvents and previewEvents are moved to the main thread because they
     * touch views or fragments.
     */
    private fun bindViewModel() {
        mediaViewModel.addMoreEvents
            .subscribe {
                requestCamera()
            }
            .addTo(disposables)

        mediaViewModel.reloadEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                selectGalleryTab()
            }
            .addTo(disposables)

        // Tab state is saved before import, so the tag is stored before the activity moves on.
        mediaViewModel.selectionEvents
            .subscribe { medias ->
                if (photoPickerConfig.hasEditorSession) {
                    saveTabState()
                }

                importMedias(medias)
            }
            .addTo(disposables)

        mediaViewModel.clearEvents
            .subscribe {
                cancelAndFinish()
            }
            .addTo(disposables)

        mediaViewModel.limitReachedEvents
            .observeMainObservable()
            .subscribe { photoSrc ->
                showToast(photoSrc.getMessage(this))
            }
            .addTo(disposables)

        mediaViewModel.previewEvents
            .observeMainObservable()
            .subscribe {
                analytics.previewPickerPhoto()
                MediaPreviewDialogFragment.newInstance(it).show(supportFragmentManager, "MediaModalPreviewDialogFragment")
            }
            .addTo(disposables)
    }

    private fun importMedias(medias: List<ImageInfo>) {
        // Google photos record their base URL (their thumbnail) in UrlCache before the download begins.
        prefetchGoogleMedia(medias)
        // onErrorComplete turns a failed download into completion, so finishWithMedias still runs
        // with the original list.
        googleViewModel
            .downloadPhotos(medias)
            .onErrorComplete() // Ignore errors
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finishWithMedias(medias) }, { logException(it) })
            .addTo(disposables)
    }

    /**
     * An empty pathNext name returns the list to the caller with RESULT_OK and finishes. The names
     * editor, imageAnalysis and imageLabeling start the next screen without finishing this one.
     * Any other name does nothing, and the picker stays open.
     */
    private fun finishWithMedias(medias: List<ImageInfo>) {
        // Copied into an ArrayList because putExtra's parcelable list overload needs one.
        val arrayList = ArrayList(medias)
        val pathNext = pickerViewModel.config.pathNext

        if (pathNext.name.isEmpty()) {
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra(PARAM_PHOTO_INFOS, arrayList)
            )
            finish()
        } else if (pathNext.name == "editor") {
            launchEditor(arrayList, pathNext.param)
        } else if (pathNext.name == "imageAnalysis") {
            openImageAnalysis(arrayList)
        } else if (pathNext.name == "imageLabeling") {
            openImageLabeling(arrayList)
        }
    }

    private fun cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * A missing StartEditorFrom param becomes an empty string. A saved editor state is passed only
     * when the config marks a new session; otherwise initialState is null.
     */
    private fun launchEditor(medias: ArrayList<ImageInfo>, params: Map<String, String>) {
        val flowNext = params["StartEditorFrom"] ?: ""
        val isRecreatingImages = photoPickerConfig.isNewSession
        val initialState = if (isRecreatingImages) editorSessionStore.getState() else null
        val intent = editorRouter.createEditorIntent(
            this,
            medias,
            flowFrom = flowNext,
            initialState = initialState
        )

        startActivity(intent)
    }

    private fun openImageAnalysis(medias: ArrayList<ImageInfo>) {
        // Analysis takes exactly one image. Any other count starts nothing and leaves the picker
        // open.
        if (medias.size != 1) return

        val intent = ImageAnalysisActivity.Launcher.newIntent(this, imageInfo = medias[0])
        startActivity(intent)
    }

    private fun openImageLabeling(medias: ArrayList<ImageInfo>) {
        // Same single-image rule as openImageAnalysis.
        if (medias.size != 1) return

        val intent = ImageLabelingActivity.createActionIntent(this, medias[0])
        startActivity(intent)
    }

    private fun prefetchGoogleMedia(links: List<ImageInfo>) {
        for (link in links) {
            // Only urls with the Google scheme are cached. Every other item is skipped.
            if (UriScheme.schemeOf(link.url) != UriScheme.GOOGLE) {
                continue
            }

            // Keyed by the media URL, with the thumbnail URL as the value.
            UrlCache.putBaseUrl(link.url, link.thumbnailImageUrl)
        }
    }

    /**
     * NONE hides both buttons whatever the count. A count of zero picks a view by strategy. A
     * positive count always shows an enabled done button with the number; for example, 3 selected
     * shows "3". A negative count makes require throw IllegalArgumentException.
     */
    private fun updateSelections(selectedNum: Int) {
        if (pickerViewModel.config.noSelectionStrategy == PhotoPickerConfig.NoSelectionStrategy.NONE) {
            hideSelectionViews()
            return
        }

        when (selectedNum) {
            0 -> when (pickerViewModel.config.noSelectionStrategy) {
                PhotoPickerConfig.NoSelectionStrategy.ENABLE_SKIP -> showSkipButton()
                PhotoPickerConfig.NoSelectionStrategy.ENABLE_DONE_WITHOUT_SELECTION -> showDoneButton(selectedNum, true)
                PhotoPickerConfig.NoSelectionStrategy.DISABLE_DONE_WITHOUT_SELECTION -> showDoneButton(selectedNum, false)
                else -> {
                    // no op
                }
            }
            else -> {
                require(selectedNum > 0) { "selected media number < 0" }
                showDoneButton(selectedNum, true)
            }
        }
    }

    private fun hideSelectionViews() {
        binding.skipButton.visibility = View.GONE
        binding.doneButton.visibility = View.GONE
    }

    private fun showSkipButton() {
        binding.skipButton.visibility = View.VISIBLE
        binding.doneButton.visibility = View.GONE
    }

    private fun showDoneButton(selectedNum: Int, checkable: Boolean) {
        binding.skipButton.visibility = View.GONE
        binding.doneButton.visibility = View.VISIBLE
        binding.doneButton.isEnabled = checkable
        // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale.
        binding.doneButton.textView.text = String.format(Locale.ENGLISH, "%d", selectedNum)
    }

    private fun selectGalleryTab() {
        val galleryTabIndex = pagerAdapter.indexOfTag(TAG_ADDER_GALLERY)
        binding.indicator.getTabAt(galleryTabIndex)?.select()
    }

    /**
     * Without permission, the request result reaches onCameraPermissionGranted, which launches the
     * camera only on grant. A denial does nothing.
     */
    private fun requestCamera() {
        if (!hasCameraPermission) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
            return
        }

        launchCamera()
    }

    private val hasCameraPermission: Boolean
        get() = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * The intent is built on the io thread, because createCameraIntent goes through FileStore, and
     * the camera is started on the main thread. On failure a toast is shown on the main thread,
     * and the prepared file is deleted on io with pendingSource reset to null.
     */
    private fun launchCamera() {
        Single.fromCallable { createCameraIntent() }
            .subscribeIoObserveMainSingle()
            .map { intent -> startActivityForResult(intent, REQUEST_IMAGE_SOURCE) }
            .doOnError {
                AndroidSchedulers.mainThread().scheduleDirect {
                    Toast.makeText(this, R.string.image_source_failed_to_start, Toast.LENGTH_SHORT).show()
                }.addTo(disposables)
                Single.fromCallable {
                    pendingSource?.apply {
                        delete(contentResolver)
                        pendingSource = null
                    }
                    Unit
                }.subscribeIoSingle().subscribe()
            }
            .subscribe({ }, { logException(it) })
            .addTo(disposables)
    }

    private fun createCameraIntent(): Intent {
        // resolveShareTarget returns a pair. The source is kept in pendingSource so the activity
        // result can find the captured file.
        val (intent, source) = ServiceLocator.get(FileStore::class.java)
            .resolveShareTarget(this, packageManager)
        pendingSource = source
        return intent
    }

    /**
     * Only RESULT_OK with a pending source imports anything. Any other result leaves pendingSource
     * untouched.
     */
    private fun handleImageSourceResult(resultCode: Int) {
        val source = pendingSource
        if (resultCode == Activity.RESULT_OK && source != null) {
            // pendingSource is cleared inside the callable. The file is then wrapped as a one-item
            // ImageInfo list and sent through the same importMedias path as a picked selection.
            Single.fromCallable { pendingSource = null; source }
                .map { arrayListOf(ImageInfoFactory.fromUri(it.fileUri)) }
                .subscribeIoObserveMainSingle()
                .subscribe(
                    { medias -> importMedias(medias) },
                    {
                        logException(it)
                        Toast.makeText(
                            this,
                            R.string.image_source_failed_to_start,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                )
                .addTo(disposables)
        }
    }

    /**
     * Read from the current config on each access. setupTabs reads it once, so the tab set is
     * fixed for this activity instance.
     */
    private val isGoogleEnabled: Boolean
        get() = ServiceLocator.get(ConfigManager::class.java).currentConfig.isGooglePhotosEnabled

    private fun onCameraPermissionGranted(isGranted: Boolean) {
        if (isGranted) {
            launchCamera()
        }
    }

    private fun showToast(inputMessage: String?) {
        // A null message, as getMessage may return, shows nothing and leaves any current toast in
        // place.
        if (inputMessage == null) return

        toast?.cancel()
        val temp = Toast.makeText(this, inputMessage, Toast.LENGTH_LONG)
        temp.show()
        toast = temp
    }

    companion object {
        /**
         * These tags identify pager tabs and are what editorSessionStore saves. Changing a value
         * would stop a saved tab from being found in a later session.
         */
        private val TAG = checkTag("PhotoPickerActivity")

        /**
         * Must match the code checked in onActivityResult.
         */
        private const val REQUEST_IMAGE_SOURCE = 1

        /**
         * Used as the key both for the initial selection read in loadInitialMedia and for the
         * result list returned in finishWithMedias.
         */
        private const val PARAM_PHOTO_INFOS = "params_photo_infos"

        private const val TAG_ADDER_GALLERY = "tag_adder_gallery"
        private const val TAG_ADDER_VIDEOS = "tag_adder_videos"
        private const val TAG_ADDER_FACEBOOK = "tag_adder_facebook"
        private const val TAG_ADDER_GOOGLE_PHOTOS = "tag_adder_google_photos"

        private const val KEY_PHOTO_PICKER_CONFIG = "params_photo_picker_config"

        /**
         * Only the config is attached. An intent built here carries no initial photo list, so
         * loadInitialMedia starts from an empty selection.
         */
        fun createIntent(context: Context, config: PhotoPickerConfig): Intent {
            return Intent(context, PhotoPickerActivity::class.java)
                .putExtra(KEY_PHOTO_PICKER_CONFIG, config)
        }
    }
}
