/*
 * Shows one picker tab, either photos/media or videos, as a grid of device media with an album
 * spinner above it. Albums, the chosen album id and paged media come from a fragment-scoped
 * PhotoPickerViewModel. The paged media is combined with the activity-shared selection stream and
 * turned into MediaPickerItem pages, with selection flags and an optional leading camera item,
 * before going to the adapter. Clicks and long clicks go back to PhotoPickerSelectionViewModel,
 * and the tab's album and scroll offset are saved to and restored from PickerTabStateStore. On
 * Android 13 and above it may send the user to system settings once, then recreates the host
 * activity when they come back.
 */
package com.garviria.renrenex.photopicker.view

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.extras.FragmentBooleanArgument
import app.extras.FragmentEnumArgument
import androidx.fragment.app.Fragment
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.PhotoPickerTabState
import com.garviria.renrenex.model.Album
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.repository.QueryType
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerConfigViewModel
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerViewModel
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.runOnceOnAdapterChange
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logException
import com.garviria.util.rxutil.combineLatestPairs
import com.garviria.util.rxutil.observeComputationObservable
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.observeMainSingle
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.widget.recyclerview.ItemInsetsDecoration
import com.garviria.widget.PCSpinner
import com.garviria.renrenex.google_beta.R
import app.ui.binding.SwitcherListBinding
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import permission.PermissionHelper
import app.res.ids.DimenResIds
import res.IntegerResIds
import app.res.ids.LayoutResIds
import app.res.ids.StringResIds
import res.ViewResIds
import searchsource.SearchSource
import editor.photopicker.PickerTabStateStore
import java.util.concurrent.TimeUnit

class GalleryMediaPickerFragment : Fragment() {

    /**
     * Read back under the same key that buildArgsBundle writes, and also passed as a creation
     * parameter to the activity-scoped selection view model.
     */
    private val selectionMode: PhotoPickerConfig.SelectionMode by FragmentEnumArgument(
        KEY_SELECTION_MODE_NAME,
        PhotoPickerConfig.SelectionMode.Multiple,
        PhotoPickerConfig.SelectionMode::class.java
    )
    /**
     * Decides the photo or video branch everywhere in this class: the empty layout, the session
     * slot, the tab filter and the log name.
     */
    private val mediaQueryType: QueryType by FragmentEnumArgument(
        KEY_MEDIA_QUERY_TYPE_NAME,
        QueryType.MEDIA,
        QueryType::class.java
    )
    /**
     * These flags come from buildArgsBundle; the GIF and WebP flags reach only the album view
     * model, and the camera flag is read in createMediaPickerItems.
     */
    private val isGifExcluded: Boolean by FragmentBooleanArgument(KEY_IS_GIF_EXCLUDED, false)
    private val isWebpExcluded: Boolean by FragmentBooleanArgument(KEY_IS_WEBP_EXCLUDED, false)
    private val isCameraItemEnabled: Boolean by FragmentBooleanArgument(KEY_IS_CAMERA_OPTION_ENABLED, true)
    private val isAlbumSpinnerEnabled: Boolean by FragmentBooleanArgument(KEY_IS_ALBUM_SPINNER_ENABLED, true)
    private val shouldCheckPermission: Boolean by FragmentBooleanArgument(KEY_SHOULD_CHECK_PERMISSION, true)

    /**
     * Activity-scoped, so every tab in the host activity reads the same PhotoPickerConfig.
     */
    private val sharedViewModel: PhotoPickerConfigViewModel by activityViewModel()
    /**
     * Activity-scoped, so the selection is shared across tabs; the parameters only matter the
     * first time the view model is created for the activity.
     */
    private val mediaPickerViewModel: PhotoPickerSelectionViewModel by activityViewModel {
        parametersOf(
            sharedViewModel.config.selectionConstraint,
            selectionMode
        )
    }
    /**
     * Fragment-scoped, so each tab queries its own albums and media with its own exclusion flags
     * and query type.
     */
    private val albumViewModel: PhotoPickerViewModel by viewModel {
        parametersOf(
            isGifExcluded,
            isWebpExcluded,
            mediaQueryType
        )
    }
    /**
     * Keeps one saved state slot for the gallery tab and another for the video tab, chosen by
     * isPhotoQuery.
     */
    private val sessionStore: PickerTabStateStore by inject()

    private val analytics: AnalyticsEvents = ServiceLocator.get(AnalyticsEvents::class.java)

    private lateinit var binding: SwitcherListBinding

    private lateinit var albumSpinnerAdapter: AlbumSpinnerAdapter
    private lateinit var mediaPickerAdapter: MediaPickerAdapter

    /**
     * Set by openSettings, kept across recreation through onSaveInstanceState and onCreate, and
     * consumed once by recreateActivityIfPending.
     */
    private var isReturnedFromSettings = false

    /**
     * Kept apart from disposables so validateSelection can cancel only its own earlier run before
     * starting a new one.
     */
    private var mediaLoadDisposable: Disposable? = null
    private val disposables = CompositeDisposable()

    private fun restoreEditorSession() {
        // Returns without restoring anything when this tab's slot has never been saved.
        val state =
            if (isPhotoQuery()) {
                sessionStore.lastGalleryTabState
            } else {
                sessionStore.lastVideoTabState
            } ?: return

        logDebug(TAG, "Recover photo picker editor session state for ${getMediaTypeName()}: $state")

        // Restore the selected album
        state.albumId?.let(albumViewModel::selectAlbum)

        // Restore the scroll list position
        with(binding.recyclerView) {
            // The scroll is deferred until the adapter first receives data and the list is about
            // to draw. Scrolling an empty list would do nothing. scrollBy is relative, so a saved
            // offset of 1200 moves the list from the top down 1200 px.
            adapter?.runOnceOnAdapterChange {
                doOnPreDraw { scrollBy(0, state.scrollPosition) }
            }
        }
    }

    private fun saveEditorSession() {
        // The scroll position is a pixel offset from the top, not an item index, which is why
        // restoreEditorSession replays it with scrollBy.
        val state =
            PhotoPickerTabState(
                albumId = albumViewModel.selectedAlbumId,
                scrollPosition = binding.recyclerView.computeVerticalScrollOffset(),
            )

        logDebug(TAG, "Save photo picker editor session state for ${getMediaTypeName()}: $state")

        if (isPhotoQuery()) {
            sessionStore.lastGalleryTabState = state
        } else {
            sessionStore.lastVideoTabState = state
        }
    }

    private fun setLoading(isEnabled: Boolean) {
        // While loading, switcher child 1 is shown and the spinner is disabled, so no album can be
        // picked from an empty adapter.
        if (isEnabled) {
            binding.spinner.isEnabled = false
            binding.switcher.displayedChild = 1
        } else {
            binding.spinner.isEnabled = true
            binding.switcher.displayedChild = 0
        }
    }

    private fun setupAlbumSpinner() {
        with(binding.spinner) {
            // Starts empty; updateAlbums fills it once a non-empty album list arrives.
            albumSpinnerAdapter = AlbumSpinnerAdapter(requireActivity(), ArrayList())
            adapter = albumSpinnerAdapter
            setSpinnerEventsListener(object : PCSpinner.SpinnerEventsListener {
                override fun onSpinnerOpen() {
                    analytics.openMultiPickerLibraryAlbum()
                }
            })
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // A null item at that position is ignored, so no album change is sent.
                    val album = albumSpinnerAdapter.getItem(position) ?: return

                    albumViewModel.selectAlbum(album.id)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        // The spinner is still wired up when hidden, so selectAlbum can keep calling setSelection
        // on it safely.
        if (!isAlbumSpinnerEnabled) {
            binding.spinner.visibility = View.GONE
        }
    }

    private fun setupEmptyView() {
        val layoutId =
            if (isPhotoQuery()) {
                R.layout.grid_empty_media
            } else {
                R.layout.grid_empty_video
            }
        // The stub is inflated here once per view; the layout differs for photo and video tabs.
        binding.emptyStub.apply {
            layoutResource = layoutId
            this.inflate()
        }

        val rootView = binding.root
        // The two empty layouts carry different buttons: the video one calls reload, while the
        // photo and media one calls emitAddMore.
        when (mediaQueryType) {
            QueryType.VIDEO -> rootView.findViewById<View>(ViewResIds.videoPickButton).setOnClickListener {
                mediaPickerViewModel.reload()
            }

            QueryType.MEDIA, QueryType.PHOTO -> {
                rootView.findViewById<View>(ViewResIds.photoPickButton).setOnClickListener {
                    mediaPickerViewModel.emitAddMore()
                }
            }
        }
    }

    private fun observeSelection() {
        // Creates the adapter, so this must run before setupRecyclerView, which reads the lateinit
        // mediaPickerAdapter.
        val adapter = MediaPickerAdapter(lifecycleScope)
        mediaPickerAdapter = adapter

        // These subscriptions go into disposables and are cleared in onDestroyView together with
        // the others.
        adapter.itemClicks
            .subscribe { (item, view) ->
                mediaPickerViewModel.onItemClicked(item, view)
            }
            .addTo(disposables)

        adapter.longClicks
            .subscribe { (item) ->
                mediaPickerViewModel.onItemPreview(item)
            }
            .addTo(disposables)
    }

    private fun setupRecyclerView() {
        with(binding.recyclerView) {
            adapter = mediaPickerAdapter
            // The column count comes from an integer resource, so it can differ per device
            // configuration.
            layoutManager = StaggeredGridLayoutManager(resources.getInteger(IntegerResIds.gridSpanCount), RecyclerView.VERTICAL)
            addItemDecoration(ItemInsetsDecoration(resources.getDimensionPixelSize(R.dimen.grid_item_spacing)))
        }
    }

    private fun setupViews() {
        setupAlbumSpinner()
        observeSelection()
        setupRecyclerView()

        setupEmptyView()
    }

    private fun validateSelection() {
        // Dispose task if it is running
        mediaLoadDisposable?.dispose()
        mediaLoadDisposable = null

        // The id list is built on the IO scheduler, and the result is applied on the main thread.
        // The list is always passed to deselectUrls, even when empty, but it is only logged when
        // non-empty.
        Single.fromCallable { collectSelectedMediaIds() }
            .subscribeIoSingle()
            .observeMainSingle()
            .doOnError(LogErrorFunction)
            .subscribe { unavailableMediaIds ->
                mediaPickerViewModel.deselectUrls(unavailableMediaIds)
                if (unavailableMediaIds.isNotEmpty()) {
                    logDebug(TAG, "Unselected ${unavailableMediaIds.count()} non-exist medias: $unavailableMediaIds")
                }
            }
            .also {
                mediaLoadDisposable = it
            }
    }

    private fun collectSelectedMediaIds(): List<String> {
        // Reads the current selection, maps it to URLs and hands them to
        // albumViewModel.filterSupportedUrls, whose result is returned as it is.
        val selectedMedias = mediaPickerViewModel.selectedMediaList
        val mediaIds = selectedMedias.map { it.url }
        return albumViewModel.filterSupportedUrls(mediaIds)
    }

    private fun selectAlbum(albums: List<Album>, albumId: String) {
        // indexOfFirst gives -1 when the id is absent; with index > 0, both -1 and 0 leave the
        // spinner unchanged. An id at position 3 selects item 3.
        val index = albums.indexOfFirst { it.id == albumId }
        if (index > 0) binding.spinner.setSelection(index)
    }

    private fun updateAlbums(albums: List<Album>) {
        // An empty album list keeps or returns the view to the loading state. A non-empty list is
        // copied into a new ArrayList for the adapter.
        if (albums.isEmpty()) {
            setLoading(true)
        } else {
            setLoading(false)
            albumSpinnerAdapter.setAlbums(ArrayList(albums))
        }
    }

    private fun checkStoragePermission() {
        // Runs on every album emission, and returns early when checking is turned off by argument
        // or the permission is already granted.
        if (!shouldCheckPermission) return
        if (PermissionHelper.hasStoragePermission(requireContext())) return

        val context = context ?: return
        // Check if have shown dialog or not
        val sp = ConfigPrefs.getPreferences(context)
        val hasShownDialog = sp.getBoolean(KEY_HAS_SHOWN_ANDROID_13_DIALOG, false)

        // Show the settings dialog for Android 13.
        if (isAndroid13OrAbove() && !hasShownDialog) {
            logDebug(TAG, "Show permission dialog for Android 13")
            AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.grid_permission_dialog_message))
                .setPositiveButton(context.getString(R.string.grid_permission_dialog_button)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    openSettings()
                }
                .show()

            // The flag is written as soon as the dialog is shown, so it will not reappear even if
            // dismissed without pressing the button.
            sp.edit()
                .putBoolean(KEY_HAS_SHOWN_ANDROID_13_DIALOG, true)
                .apply()
        }
    }

    private fun observeViewModels() {
        // After a done event the selection is checked against the album view model, and the albums
        // are reloaded.
        mediaPickerViewModel.doneEvents
            .subscribe {
                validateSelection()

                // Refresh
                albumViewModel.reload()
            }
            .addTo(disposables)

        // MEDIA and PHOTO tabs both answer to SearchSource.MEDIA; VIDEO answers to
        // SearchSource.VIDEO.
        val tab = if (isPhotoQuery()) SearchSource.MEDIA else SearchSource.VIDEO

        // Only events for this fragment's tab are handled. The state is saved only when the config
        // has an editor session, but onSessionStateSaved is reported either way.
        mediaPickerViewModel.tabEvents
            .filter { it == tab }
            .observeMainObservable()
            .subscribe {
                if (sharedViewModel.config.hasEditorSession) {
                    saveEditorSession()
                }

                mediaPickerViewModel.onSessionStateSaved(tab)
            }
            .addTo(disposables)

        // Each album emission updates the spinner first, then runs the permission check.
        albumViewModel.albumsObservable
            .observeMainObservable()
            .subscribe { albums ->
                updateAlbums(albums)
                checkStoragePermission()
            }
            .addTo(disposables)

        // Re-applies the spinner selection whenever either the album list or the chosen album id
        // changes, using the latest of both.
        albumViewModel.albumsObservable.combineLatestPairs(albumViewModel.albumIdObservable)
            .observeMainObservable()
            .subscribe { (albums, albumId) ->
                selectAlbum(albums, albumId)
            }
            .addTo(disposables)

        // The selection stream is combined only to trigger a rebuild, and its value is dropped
        // because createMediaPickerItems asks isSelected for each item. The mapping runs on the
        // computation scheduler, and submitData runs on the main thread, tied to the fragment
        // lifecycle.
        albumViewModel.mediaPagingObservable.combineLatestPairs(mediaPickerViewModel.selectedMediaStream)
            .map { (mediaPage, _) -> mediaPage }
            .observeComputationObservable()
            .map { this.createMediaPickerItems(it) }
            .observeMainObservable()
            .subscribe { mediaPickerItemPagingData ->
                mediaPickerAdapter.submitData(lifecycle, mediaPickerItemPagingData)
            }
            .addTo(disposables)
    }

    private fun createMediaPickerItems(mediaPage: PagingData<ImageInfo>): PagingData<MediaPickerItem> {
        // Each ImageInfo is wrapped with its current selected flag. The separator callback gets a
        // null before only at the head of the list, so pages [A, B] become [Camera, A, B] when the
        // camera item is enabled.
        return mediaPage
            .map { media ->
                MediaPickerItem.Media(media, isSelected = mediaPickerViewModel.isSelected(media.url))
            }
            // Put the camera item in front of the first media
            .insertSeparators { before, _ ->
                if (before == null && isCameraItemEnabled) {
                    MediaPickerItem.CameraItem
                } else {
                    null
                }
            }
    }

    /**
     * Called on every resume. The one second delay runs on the main thread, and nothing happens if
     * the fragment has lost its activity or the activity is no longer resumed.
     */
    private fun delayedRecreate() {
        // Wait 1 second, then recreate the host activity if it is still resumed.
        Single.just(Unit)
            .delay(1000, TimeUnit.MILLISECONDS)
            .observeMainSingle()
            .subscribe {
                val activity = this.activity ?: return@subscribe
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    recreateActivityIfPending()
                }
            }
            .addTo(disposables)
    }

    private fun recreateActivityIfPending() {
        // Recreate if the host activity has pending recreation
        if (isReturnedFromSettings) {
            isReturnedFromSettings = false
            activity?.recreate()
        }
    }

    private fun getMediaTypeName(): String {
        return if (isPhotoQuery()) "media" else "video"
    }

    private fun isPhotoQuery(): Boolean {
        // MEDIA and PHOTO both count as photo queries; only VIDEO does not.
        return when (mediaQueryType) {
            QueryType.MEDIA -> true
            QueryType.PHOTO -> true
            QueryType.VIDEO -> false
        }
    }

    private fun openSettings() {
        // The flag is set before startActivity, so onSaveInstanceState saves true if the activity
        // is destroyed while settings is open.
        val intent = PermissionHelper.settingsIntent()
        isReturnedFromSettings = true
        startActivity(intent)
    }

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the pending recreation flag when the fragment is rebuilt from saved state.
            isReturnedFromSettings = savedInstanceState.getBoolean(KEY_IS_RETURNED_FROM_SETTINGS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, and the same binding is then used by every setup method.
        binding = SwitcherListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels any running validateSelection result, so it cannot touch views that are gone.
        mediaLoadDisposable?.let {
            it.dispose()
        }

        // clear, unlike dispose, leaves the CompositeDisposable usable for the subscriptions of
        // the next view.
        disposables.clear()
        binding.recyclerView.apply {
            // Detaching the adapter releases it from the RecyclerView along with the view.
            adapter = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Checks after each resume, including a return from the settings screen, whether a
        // recreation is pending.
        delayedRecreate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the pending recreation flag so it survives the host being recreated while settings
        // is open.
        outState.putBoolean(KEY_IS_RETURNED_FROM_SETTINGS, isReturnedFromSettings)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views come first because observers write into mediaPickerAdapter and
        // albumSpinnerAdapter, which setupViews creates.
        setupViews()
        observeViewModels()

        if (sharedViewModel.config.isResumeSession) {
            // Runs after the adapter is attached, because restoreEditorSession hooks onto the
            // RecyclerView's adapter and skips the scroll when it is null.
            restoreEditorSession()
        }
    }

    // endregion

    // region Helpers

    private object LogErrorFunction : (Throwable) -> Unit {
        /**
         * Used by doOnError in validateSelection to log a failed media check.
         */
        override fun invoke(error: Throwable) {
            logException(error)
        }
    }

    companion object {
        /**
         * Log tag shared by every logDebug call in this fragment.
         */
        private val TAG = checkTag("GalleryMediaPickerFragment")

        /**
         * Preference key in ConfigPrefs that records whether the Android 13 settings dialog has
         * been shown.
         */
        private const val KEY_HAS_SHOWN_ANDROID_13_DIALOG = "pref_key_has_shown_android_13_dialog"

        private fun isAndroid13OrAbove(): Boolean {
            // TIRAMISU is API level 33.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        }

        // region SavedState

        // Whether the user was sent to the settings page to grant the permission.
        private const val KEY_IS_RETURNED_FROM_SETTINGS = "is_returned_from_settings"

        // endregion

        // region Arguments

        private const val KEY_MEDIA_QUERY_TYPE_NAME = "media_query_type_name"

        private const val KEY_SELECTION_MODE_NAME = "selection_mode_name"

        private const val KEY_IS_GIF_EXCLUDED = "is_gif_excluded"
        private const val KEY_IS_WEBP_EXCLUDED = "is_webp_excluded"
        private const val KEY_IS_CAMERA_OPTION_ENABLED = "is_camera_option_enabled"
        private const val KEY_IS_ALBUM_SPINNER_ENABLED = "is_album_spinner_enabled"
        private const val KEY_SHOULD_CHECK_PERMISSION = "should_check_permission"

        /**
         * Enums are stored by name, and every key matches a delegated argument property at the top
         * of the fragment.
         */
        private fun buildArgsBundle(
            selectionMode: PhotoPickerConfig.SelectionMode,
            mediaQueryType: QueryType,
            isGifExcluded: Boolean,
            isWebpExcluded: Boolean,
            isCameraItemEnabled: Boolean,
            isAlbumSpinnerEnabled: Boolean,
            shouldCheckPermission: Boolean
        ) = Bundle().apply {
            putString(KEY_SELECTION_MODE_NAME, selectionMode.name)
            putString(KEY_MEDIA_QUERY_TYPE_NAME, mediaQueryType.name)

            putBoolean(KEY_IS_GIF_EXCLUDED, isGifExcluded)
            putBoolean(KEY_IS_WEBP_EXCLUDED, isWebpExcluded)
            putBoolean(KEY_IS_CAMERA_OPTION_ENABLED, isCameraItemEnabled)
            putBoolean(KEY_IS_ALBUM_SPINNER_ENABLED, isAlbumSpinnerEnabled)
            putBoolean(KEY_SHOULD_CHECK_PERMISSION, shouldCheckPermission)
        }

        fun createMediaPickerArgs(config: PhotoPickerConfig): Bundle {
            // With videos excluded the tab queries PHOTO; otherwise it queries MEDIA.
            val mediaQueryMode = if (config.excludeVideo) QueryType.PHOTO else QueryType.MEDIA
            return buildArgsBundle(
                selectionMode = config.selectionMode,
                mediaQueryType = mediaQueryMode,
                isGifExcluded = config.excludeGif,
                isWebpExcluded = config.excludeWebp,
                isCameraItemEnabled = config.isCameraInGalleryTabEnabled,
                isAlbumSpinnerEnabled = config.isAlbumSpinnerInGalleryTabEnabled,
                shouldCheckPermission = config.shouldCheckPermissionInGalleryTab,
            )
        }

        fun createVideoPickerArgs(config: PhotoPickerConfig): Bundle {
            // Always queries VIDEO and uses the video-tab camera, spinner and permission flags,
            // while the GIF and WebP exclusions come from the same config fields as the gallery
            // tab.
            return buildArgsBundle(
                selectionMode = config.selectionMode,
                mediaQueryType = QueryType.VIDEO,
                isGifExcluded = config.excludeGif,
                isWebpExcluded = config.excludeWebp,
                isCameraItemEnabled = config.isCameraInVideoTabEnabled,
                isAlbumSpinnerEnabled = config.isAlbumSpinnerInVideoTabEnabled,
                shouldCheckPermission = config.shouldCheckPermissionInVideoTab

            )
        }

        // endregion
    }
    // endregion
}
