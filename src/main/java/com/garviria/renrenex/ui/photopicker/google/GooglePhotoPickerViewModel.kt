package com.garviria.renrenex.ui.photopicker.google

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import app.sync.GoogleSignInHelper
import app.sync.PhotoDataSource
import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import connectivity.NetworkState
import logging.EventLogger
import googlephotos.model.GooglePhotoAlbum
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import photos.Photo

internal class GooglePhotoPickerViewModel(
    phoneStatusRepository: NetworkState,
    // Photos currently selected
    val selectedPhotos: LiveData<List<ImageInfo>>,
    private val googlePhotoRepository: PhotoDataSource,
    private val googlePhotosAuth: GoogleSignInHelper,
    allPhotosAlbumName: String,
    private val iLogEvent: EventLogger
) : ViewModel() {

    companion object {
        private const val RETRY_COUNT = 3L
    }

    enum class PickerState {
        // There are no photos available
        EMPTY,
        // There are no photos available but there is more that can be loaded
        EMPTY_LOADING,
        // Login state
        LOGIN,
        // Listing photos
        PHOTO_LIST,
        // No network connection
        NO_INTERNET
    }

    private val disposables = CompositeDisposable()

    val isLoading = MutableLiveData(false)
    private val isOnline = phoneStatusRepository.connectivityLiveData

    private val hasLoaded = MutableLiveData(false)
    private val hasLoadedData = hasLoaded

    private val allPhotosAlbum = GooglePhotoAlbum(
        albumId = "fake_album_all_photos",
        title = allPhotosAlbumName,
        coverPhotoBaseUrl = "",
        coverPhotoMediaItemId = "",
        productUrl = "",
        isWriteable = false,
        mediaItemsCount = 0
    )

    private val albums = MutableLiveData<List<GooglePhotoAlbum>>(listOf())
    val albumList: LiveData<List<GooglePhotoAlbum>> = MediatorLiveData<List<GooglePhotoAlbum>>().apply {
        addSource(albums) {
            // The all-photos entry is always first and is added again on each emission of albums.
            val newValue: MutableList<GooglePhotoAlbum> = ArrayList()
            newValue.add(allPhotosAlbum)
            newValue.addAll(it ?: emptyList())
            value = newValue
        }
    }

    val selectedAlbumId = MutableLiveData<String?>()

    private val refreshSubject = PublishSubject.create<Unit>()
    // Emits whenever the selected album changes.
    val refreshRequests: Observable<Unit> = refreshSubject

    private val photoAlbumSource: LoadMoreLiveData<Photo> =
        googlePhotoRepository.observeEntities()

    // Subscribe to all photos, or gather them from the album
    private val albumSource:
        MediatorLiveData<LoadMoreLiveData<Photo>> = MediatorLiveData<LoadMoreLiveData<Photo>>().apply {
        addSource(selectedAlbumId) {
            // This emits before the new source is set, so refresh subscribers see the request
            // before the photo list switches.
            refreshSubject.onNext(Unit)
            value = when (it) {
                // Both a null selection and the synthetic all-photos id reuse the one shared
                // all-photos source instead of requesting an album.
                null, allPhotosAlbum.albumId -> photoAlbumSource
                else -> googlePhotoRepository.observeAlbum(it)
            }
        }
    }

    val photoAlbums: LiveData<List<Photo>> =
        albumSource.switchMap { it }

    private val mutableState = MediatorLiveData<PickerState>()

    val state: LiveData<PickerState> = mutableState

    // Google photos of the current selection, by url
    private val photoAlbumById = mutableMapOf<String, Photo>()
    private val photosObserver = Observer<List<ImageInfo>> {
        // Selected images are matched by the photo id parsed from their url; images with
        // no loaded photo are skipped, and entries are only added, never removed.
        val photoById = photoAlbums.value?.map { Pair(it.phototId, it) }?.toMap() ?: mapOf()
        val googlePhotos = it.filter { Photo.isMediaUrl(it.url) }
        val selectedPhotos = googlePhotos.mapNotNull {
            Pair(it, photoById[Photo.stripMediaPrefix(it.url)] ?: return@mapNotNull null)
        }
        selectedPhotos.forEach { (imageInfo, photo) ->
            photoAlbumById[imageInfo.url] = photo
        }
    }

    // Load the albums once the network is available
    private val networkObserver = Observer<Boolean> { isOnline ->
        if (isOnline) {
            loadAlbums()
        }
    }

    // Fetch album changes, updating the UI as needed.
    init {
        val sourceChanged = Observer<Any> {
            updateUiState()
        }
        mutableState.addSource(isOnline, sourceChanged)
        mutableState.addSource(albumSource, sourceChanged)
        mutableState.addSource(photoAlbums) {
            val currentState = mutableState.value
            // A non-empty list in PHOTO_LIST or an empty one in EMPTY skips the recompute;
            // EMPTY_LOADING is always recomputed, so it can move to EMPTY once no more pages are
            // available.
            if (currentState == PickerState.PHOTO_LIST && it.isNotEmpty() ||
                currentState == PickerState.EMPTY && it.isEmpty()
            ) {
                // No change to the UI
                return@addSource
            }
            updateUiState()
        }

        // Observe the photos and the network on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect {
            selectedPhotos.observeForever(photosObserver)
            isOnline.observeForever(networkObserver)
        }.addTo(disposables)
    }

    fun refreshPhotos() {
        if (googlePhotosAuth.isSignedIn()) {
            albumSource.value?.loadMore()
        }
    }

    fun updateUiState() {
        val networkState = isOnline.value ?: false
        val albumProgress = albumSource.value
        val albumPhotos = albumProgress?.value

        // Network outranks sign-in, which outranks content; with no source or no loaded list yet,
        // this falls through to PHOTO_LIST.
        mutableState.value = when {
            !networkState -> PickerState.NO_INTERNET
            !googlePhotosAuth.isSignedIn() -> PickerState.LOGIN
            albumPhotos?.isNotEmpty() == true -> PickerState.PHOTO_LIST
            // There are no photos in the album
            albumPhotos?.isEmpty() == true -> {
                // There are no photos but there may be more to load
                when {
                    albumProgress?.hasMore() == true -> PickerState.EMPTY_LOADING
                    else -> PickerState.EMPTY
                }
            }
            else -> PickerState.PHOTO_LIST
        }
    }

    fun refresh() {
        // Update the UI state first
        updateUiState()
        // Then try to load the existing photos and albums
        refreshPhotos()
        loadAlbums()
    }

    // Saves the Google photos among the given ones.
    fun downloadPhotos(photos: List<ImageInfo>): Completable {
        // Only images already matched by photosObserver are saved; with none, it completes without
        // calling the repository.
        val googlePhotos = photos.mapNotNull { photoAlbumById[it.url] }
        return if (googlePhotos.isNotEmpty()) {
            googlePhotoRepository.saveEntities(googlePhotos)
        } else {
            Completable.complete()
        }
    }

    fun loadAlbums() {
        // Albums have been loaded or sign in is not available
        if (hasLoaded.value == true || !googlePhotosAuth.isSignedIn()) return

        // Load the albums and stop watching the network once they arrive
        googlePhotoRepository.fetchAlbums()
            .retry(RETRY_COUNT)
            .subscribeIoObserveMainSingle()
            .subscribe({
                albums.value = it
                // Once albums arrive, reconnecting no longer triggers a fetch.
                isOnline.removeObserver(networkObserver)
                hasLoaded.value = true
            }, iLogEvent::sendException)
            .addTo(disposables)
    }

    override fun onCleared() {
        disposables.clear()
        selectedPhotos.removeObserver(photosObserver)
        isOnline.removeObserver(networkObserver)
    }
}
