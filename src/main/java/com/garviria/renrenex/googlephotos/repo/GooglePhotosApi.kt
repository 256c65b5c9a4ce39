/*
 * Declares the Retrofit endpoints used by the repository, each sending a caller-built
 * Authorization header and returning a Single that makes the HTTP request when subscribed. Paths
 * are relative to the base URL set where the Retrofit instance is built.
 */
package com.garviria.renrenex.googlephotos.repo

import googlephotos.model.AlbumsResponse
import googlephotos.model.PhotosResponse
import googlephotos.model.SharedAlbumResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface GooglePhotosApi {
    /**
     * Lists one page of all media items; an empty pageToken asks for the first page.
     */
    @GET("v1/mediaItems")
    @Headers("content-type: application/json")
    fun listMediaItems(
        @Header("Authorization") auth: String,
        @Query("pageSize") size: Int,
        @Query("pageToken") pageToken: String
    ): Single<PhotosResponse>


    @GET("v1/albums")
    @Headers("content-type: application/json")
    fun listAlbums(
        @Header("Authorization") auth: String,
        @Query("pageSize") size: Int,
        @Query("pageToken") pageToken: String
    ): Single<AlbumsResponse>

    /**
     * Shared albums come back as a different response type from own albums.
     */
    @GET("v1/sharedAlbums")
    @Headers("content-type: application/json")
    fun listSharedAlbums(
        @Header("Authorization") auth: String,
        @Query("pageSize") size: Int,
        @Query("pageToken") pageToken: String
    ): Single<SharedAlbumResponse>


    /**
     * This is a POST, yet pageSize, albumId and pageToken are sent as query parameters with no
     * request body.
     */
    @Headers("content-type: application/json")
    @POST("v1/mediaItems:search")
    fun searchMediaItemsInAlbum(
        @Header("Authorization") auth: String,
        @Query("pageSize") size: Int,
        @Query("albumId") albumId: String,
        @Query("pageToken") pageToken: String
    ): Single<PhotosResponse>

}
