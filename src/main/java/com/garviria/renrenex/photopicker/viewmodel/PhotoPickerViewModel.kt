/*
 * Supplies the photo picker with the device's albums and a paged media stream for the selected
 * album. Calling reload() pushes into reloadSubject, and subscribeToReloads fetches albums off the
 * main thread. onAlbumsLoaded then publishes the albums and picks an album id. Each new id on
 * albumIdSubject switches mediaPagingObservable to a fresh Pager built by getMedias. The ViewModel
 * owns the latest MediaPagingSource and the reload subscription, and releases both in onCleared.
 */
package com.garviria.renrenex.photopicker.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.rxjava2.cachedIn
import androidx.paging.rxjava2.observable
import app.extras.SavedStateProperty
import com.garviria.renrenex.model.Album
import com.garviria.renrenex.model.ImageInfo
import photopicker.MediaQueryBuilder
import com.garviria.renrenex.photopicker.repository.AlbumRepository
import com.garviria.renrenex.photopicker.repository.MediaPagingSource
import com.garviria.renrenex.photopicker.repository.QueryType
import com.garviria.util.debug.logIssue
import com.garviria.util.rxutil.observeIoObservable
import android.webkit.URLUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class PhotoPickerViewModel(
    application: Application,
    private val galleryMediaRepository: AlbumRepository,
    private val excludeGif: Boolean,
    private val excludeWebp: Boolean,
    private val queryType: QueryType,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    companion object

    /**
     * Stored in the SavedStateHandle under "selected_album_id" so the chosen album survives
     * process recreation; onAlbumsLoaded reads it to restore the selection.
     */
    private var savedSelectedAlbumId by SavedStateProperty<String?>(
        savedStateHandle,
        "selected_album_id"
    )

    // Albums
    private val albumIdSubject: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * hide() stops consumers from pushing ids; the BehaviorSubject replays the latest id to each
     * new subscriber.
     */
    val albumIdObservable: Observable<String> = albumIdSubject.hide()

    private val albumsSubject: BehaviorSubject<List<Album>> =
        BehaviorSubject.create()
    val albumsObservable = albumsSubject.hide()

    // Medias
    val mediaPagingObservable: Observable<PagingData<ImageInfo>> =
        albumIdSubject.observeIoObservable()
            .switchMap<PagingData<ImageInfo>> { getMedias(it) }
            .doOnError(::logLoadMediaException)
            .cachedIn(viewModelScope)

    /**
     * A PublishSubject keeps no value, so a reload sent before subscribeToReloads runs would be
     * lost.
     */
    private val reloadSubject = PublishSubject.create<Unit>()

    private val mediaType = when (queryType) {
        QueryType.MEDIA -> MediaQueryBuilder.mediaAll()
        QueryType.PHOTO -> MediaQueryBuilder.photos()
        QueryType.VIDEO -> MediaQueryBuilder.videos()
    }

    private val disposables = CompositeDisposable()

    private var currentMediaSource: MediaPagingSource? = null

    val selectedAlbumId: String? get() = albumIdSubject.value

    /**
     * The subscription must exist before the first reload() emits, for the reason given at
     * reloadSubject.
     */
    init {
        subscribeToReloads()
        reload()
    }

    private fun getMedias(albumId: String): Observable<PagingData<ImageInfo>> {
        // The factory runs whenever the Pager needs a new source, for example after invalidation.
        // It releases the previous MediaPagingSource first, so only the newest one is held for
        // onCleared.
        return Pager(
            PagingConfig(
                pageSize = 3,
                initialLoadSize = 3,
                prefetchDistance = 60,
                enablePlaceholders = true
            ),
            initialKey = null,
            pagingSourceFactory = {
                currentMediaSource?.release()
                MediaPagingSource(
                    context = getApplication<Application>().applicationContext!!,
                    albumId = albumId,
                    shouldExcludeGif = excludeGif,
                    shouldExcludeWebp = excludeWebp,
                    queryType = queryType,
                ).also { currentMediaSource = it }
            }
        ).observable
    }

    // Keeps the urls accepted by the classifier that the repository does not report as valid media
    fun filterSupportedUrls(urls: List<String>): List<String> = urls.filter { url ->
        URLUtil.isNetworkUrl(url) && !galleryMediaRepository.isValidMedia(url, excludeGif, excludeWebp)
    }

    fun selectAlbum(albumId: String) {
        // Re-selecting the current album does nothing, which avoids rebuilding the Pager and
        // rewriting saved state.
        if (albumIdSubject.value == albumId) return
        albumIdSubject.onNext(albumId)
        savedSelectedAlbumId = albumId
    }

    fun reload() = reloadSubject.onNext(Unit)

    private fun onAlbumsLoaded(albums: List<Album>) {
        albumsSubject.onNext(albums)

        // The saved id is used only if it is still present. For example, if "42" was saved but the
        // new list lacks it, the first album is chosen. An empty list emits no id, so the media
        // stream stays unchanged.
        val albumId = savedSelectedAlbumId?.takeIf { id -> albums.any { it.id == id } }
        when {
            albumId != null -> albumIdSubject.onNext(albumId)
            albums.isNotEmpty() -> albumIdSubject.onNext(albums.first().id)
        }
    }

    /**
     * The issue is logged only when the current id matches a loaded album; otherwise the error is
     * silently dropped.
     */
    private fun logLoadMediaException(error: Throwable) {
        val albumId = albumIdSubject.value ?: return
        val albums = albumsSubject.value ?: return
        val album = albums.firstOrNull { it.id == albumId } ?: return

        logIssue(error) {
            addCustom("albumId", albumId)
            addCustom("albumName", album.title)
            addCustom("thumbnailPath", album.thumbnailPath)
        }
    }

    /**
     * switchMapSingle discards an album query still in flight when a newer reload arrives.
     */
    private fun subscribeToReloads() {
        reloadSubject
            .observeIoObservable()
            .switchMapSingle { galleryMediaRepository.getAlbums(mediaType) }
            .subscribe(::onAlbumsLoaded)
            .addTo(disposables)
    }

    /**
     * The subscription is disposed before the source is released, so no late album load runs
     * against a cleared ViewModel.
     */
    override fun onCleared() {
        disposables.clear()
        currentMediaSource?.release()
        super.onCleared()
    }
}
