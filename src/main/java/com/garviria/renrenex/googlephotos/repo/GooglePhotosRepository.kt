/*
 * Reads Google Photos albums and photos through a Retrofit client built for each repository
 * instance, with every request authorized by a bearer access token from the caller. Album listing
 * walks the personal endpoint and then the shared one page by page, and merges them into one
 * Result. Album photos come as a Paging pager keyed by string page tokens, and photo entities can
 * be written to the DAO through an RxJava Completable on the IO scheduler.
 */
package com.garviria.renrenex.googlephotos.repo

import androidx.paging.Pager
import androidx.paging.PagingConfig
import googlephotosapi.GooglePhotosApi
import googlephotosdb.GooglePhotoEntity
import googlephotosdb.GooglePhotosDao
import googlephotosmodel.GooglePhotosAlbum
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GooglePhotosRepository(private val googlePhotosDao: GooglePhotosDao) {

    companion object

    private val googlePhotosApi =
        Retrofit.Builder()
            .client(OkHttpClient())
            .baseUrl("https://photoslibrary.googleapis.com")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GooglePhotosApi::class.java)

    // An empty page token requests the first page; a null one means there are no more pages.
    private suspend fun getPersonalAlbums(accessToken: String): List<GooglePhotosAlbum> {
        val albums = mutableListOf<GooglePhotosAlbum>()
        var pageToken: String? = ""
        while (pageToken != null) {
            // Each request asks for at most 50 albums, so 120 albums take three requests, and the
            // last returns a null token that ends the loop.
            val response = googlePhotosApi.getAlbums("Bearer $accessToken", pageSize = 50, pageToken = pageToken)
            albums += response.albums.orEmpty()
            pageToken = response.nextPageToken
        }
        return albums
    }

    private suspend fun getSharedAlbums(accessToken: String): List<GooglePhotosAlbum> {
        val albums = mutableListOf<GooglePhotosAlbum>()
        var pageToken: String? = ""
        while (pageToken != null) {
            // Same token loop as getPersonalAlbums, but it reads the sharedAlbums field of each
            // response.
            val response = googlePhotosApi.getSharedAlbums("Bearer $accessToken", pageSize = 50, pageToken = pageToken)
            albums += response.sharedAlbums.orEmpty()
            pageToken = response.nextPageToken
        }
        return albums
    }

    /**
     * An exception from any page of either listing makes the whole call a failure with no partial
     * list; shared albums follow personal ones and duplicates are not removed.
     */
    suspend fun getAllAlbums(token: String): Result<List<GooglePhotosAlbum>> = runCatching {
        val personalAlbums = getPersonalAlbums(token)
        val sharedAlbums = getSharedAlbums(token)
        personalAlbums + sharedAlbums
    }

    fun getAlbumPhotos(accessToken: String, albumId: String?): Pager<String, GooglePhotoEntity> =
        Pager(
            config = PagingConfig(pageSize = 100, initialLoadSize = 100),
            pagingSourceFactory = {
                GooglePhotosPhotoPagingSource(
                    googlePhotosApi,
                    accessToken,
                    albumId,
                )
            },
        )

    fun cachePhotos(googlePhotoEntities: List<GooglePhotoEntity>): Completable {
        // fromCallable defers the write, so nothing is saved until the Completable is subscribed,
        // and an exception from the DAO reaches the subscriber as onError.
        return Completable.fromCallable { saveAlbumsToDao(googlePhotoEntities) }
            .subscribeOn(Schedulers.io())
    }

    private fun saveAlbumsToDao(googlePhotoEntities: List<GooglePhotoEntity>) {
        googlePhotosDao.b(googlePhotoEntities)
    }

    class GooglePhotosNotAuthException : IllegalStateException()
}
