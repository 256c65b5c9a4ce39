/*
 * Reads a signed-in user's Google Photos library through Retrofit and maps results into app Photo
 * objects. Album lists are fetched by looping over pages with blocking calls until the response
 * carries no page token, and the user's own and shared albums are joined into one list. Paging of
 * media items is handed to pager objects, which get this repository along with the mapper and
 * image filter below. Every request needs a GoogleAccountCredential, whose token becomes a Bearer
 * header.
 */
package com.garviria.renrenex.googlephotos.repo

import app.sync.DateParser
import app.sync.GoogleSignInHelper
import app.sync.PhotoDataSource
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import photos.Photo
import photos.PhotoSource
import googlephotos.model.GooglePhotoAlbum
import googlephotos.model.GooglePhotoItem
import googlephotos.model.PhotosResponse
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class GooglePhotoRepository(
    private val googlePhotosAuth: GoogleSignInHelper,
    private val googlePhotosDao: PhotoSource,
    private val dateFormat: DateParser
) : PhotoDataSource {

    /**
     * Converts one API item into a Photo: width and height are narrowed with toInt(), and
     * creationTime is turned into epoch millis by the injected DateParser.
     */
    private val entryMapper: (GooglePhotoItem) -> Photo = {
        with(it) {
            Photo(
                photoId,
                productUrl,
                baseUrl,
                metadata.width.toInt(),
                metadata.height.toInt(),
                dateFormat.parseToMillis(metadata.creationTime)
            )
        }
    }

    /**
     * Keeps only items whose MIME type contains "image", so "image/jpeg" passes and "video/mp4" is
     * dropped.
     */
    private val imageFilter: (GooglePhotoItem) -> Boolean = { it.mimeType.contains("image") }


    private val httpClient = OkHttpClient()

    private val retrofit = Retrofit.Builder()
        .client(httpClient)
        .baseUrl("https://photoslibrary.googleapis.com")
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val api = retrofit.create(GooglePhotosApi::class.java)

    /**
     * Reading the credential's token can block, which is why the media-item methods read it inside
     * fromCallable on the IO scheduler.
     */
    private fun buildAuthHeader(accountCredential: GoogleAccountCredential): String {
        return "Bearer ${accountCredential.token}"
    }

    private fun mergeAlbums(myAlbums: List<GooglePhotoAlbum>, sharedAlbums: List<GooglePhotoAlbum>): List<GooglePhotoAlbum> {
        return myAlbums + sharedAlbums
    }

    /**
     * Blocks on each page of 50 albums and keeps requesting until pageToken comes back null. A
     * null token is sent as an empty string on the first request. Pages with no albums field add
     * nothing.
     */
    private fun queryAlbums(account: GoogleAccountCredential): List<GooglePhotoAlbum> {
        val authHeader = buildAuthHeader(account)
        val albums = ArrayList<GooglePhotoAlbum>()
        var nextPageToken: String? = null
        do {
            val response = api.listAlbums(authHeader, 50, nextPageToken ?: "").blockingGet()
            nextPageToken = response.pageToken
            response.albums?.let { albums.addAll(it) }
        } while (nextPageToken != null)

        return albums
    }

    private fun querySharedAlbums(account: GoogleAccountCredential): List<GooglePhotoAlbum> {
        val authHeader = buildAuthHeader(account)
        val albums = ArrayList<GooglePhotoAlbum>()
        var nextPageToken: String? = null
        do {
            val response = api.listSharedAlbums(authHeader, 50, nextPageToken ?: "").blockingGet()
            nextPageToken = response.pageToken
            response.albums?.let { albums.addAll(it) }
        } while (nextPageToken != null)

        return albums
    }

    /**
     * With no account present this yields an empty list and makes no request. Otherwise it runs
     * the blocking page loop inside map.
     */
    fun queryMyAlbums(): Single<List<GooglePhotoAlbum>> {
        return googlePhotosAuth.observeAccount().map { credentialOpt ->
            credentialOpt.fold(
                ifNone = { listOf() },
                ifSome = { account -> queryAlbums(account) }
            )
        }.subscribeIoSingle()
    }


    fun querySharedAlbums(): Single<List<GooglePhotoAlbum>> {
        return googlePhotosAuth.observeAccount().map { credentialOpt ->
            credentialOpt.fold(
                ifNone = { listOf() },
                ifSome = { account -> querySharedAlbums(account) }
            )
        }.subscribeIoSingle()
    }

    /**
     * Fails at once without any request when not signed in. Otherwise the result is own albums
     * followed by shared albums, and the zip fails if either query fails.
     */
    override fun fetchAlbums(): Single<List<GooglePhotoAlbum>> {
        return if (googlePhotosAuth.isSignedIn())
            Single.zip(queryMyAlbums(), querySharedAlbums(), BiFunction(::mergeAlbums))
        else
            Single.error(IllegalStateException("not logged in"))
    }

    /**
     * Album paging uses a page size of 100, with the same mapper and image filter as the
     * whole-library pager.
     */
    override fun observeAlbum(albumId: String): LoadMoreLiveData<Photo> {
        return GooglePhotosAlbumPager(
            albumId, 100, this
            , googlePhotosAuth, entryMapper, imageFilter
        )
    }

    override fun observeEntities(): LoadMoreLiveData<Photo> {
        return GooglePhotosLibraryPager(100, this, googlePhotosAuth, entryMapper, imageFilter)
    }

    /**
     * fromCallable delays reading the token until subscription, so together with subscribeOn(io)
     * the token read and the request both start off the caller's thread. A null pageToken is sent
     * as an empty string.
     */
    fun fetchMediaItems(accountCredential: GoogleAccountCredential, pageSize: Int, pageToken: String?): Single<PhotosResponse> {
        return Single.fromCallable { buildAuthHeader(accountCredential) }
            .flatMap { authHeader ->
                api.listMediaItems(authHeader, pageSize, pageToken ?: "")
            }
            .subscribeOn(Schedulers.io())
    }

    fun searchMediaItems(accountCredential: GoogleAccountCredential, pageSize: Int, albumId: String, pageToken: String?): Single<PhotosResponse> {
        return Single.fromCallable { buildAuthHeader(accountCredential) }
            .flatMap { authHeader ->
                api.searchMediaItemsInAlbum(authHeader, pageSize, albumId, pageToken ?: "")
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Nothing is saved until the Completable is subscribed. It then runs savePhotos on the IO
     * scheduler, completing when it returns and signalling an error if it throws.
     */
    override fun saveEntities(googlePhotoEntities: List<Photo>): Completable {
        return Completable.fromCallable {
            googlePhotosDao.savePhotos(googlePhotoEntities)
        }.subscribeOn(Schedulers.io())
    }

}
