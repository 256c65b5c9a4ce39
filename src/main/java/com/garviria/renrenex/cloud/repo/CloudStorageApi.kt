/*
 * Declares the Retrofit endpoints for checking and registering uploaded assets and for creating,
 * reading, listing, deleting and getting the limit of per-user collage backups. Each call returns
 * an RxJava Single or Completable that carries the result or failure of one HTTP request, and
 * userId fills the {userId} path segment of every collage route.
 */
package com.garviria.renrenex.cloud.repo

import app.cloud.AssetCheckUploadResponse
import app.cloud.CollageLinkResponse
import app.cloud.CollageResponse
import app.cloud.CollagesResponse
import com.garviria.renrenex.api.model.UploadedAsset
import com.garviria.renrenex.api.model.util.NamedList
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit leaves a null query value such as provenance or collage_id out of the URL, and
 * fetchAssets repeats names[] once per entry in the list.
 */
interface CloudStorageApi {
    // /////////////////////////////////
    // Asset section
    // /////////////////////////////////
    @GET("assets_json")
    fun fetchAssets(
        @Query("names[]") names: List<String>,
        @Query("skip_check") skipCheck: Boolean, @Query("provenance") provenance: String?
    ): Single<AssetCheckUploadResponse>

    /**
     * Each attribute goes in the query string under an assets[][...] key, so one call describes a
     * single asset rather than sending a list in a body.
     */
    @POST("assets")
    fun createAsset(
        @Query("assets[][name]") name: String,
        @Query("assets[][provenance]") provenance: String, @Query("assets[][width]") width: Int,
        @Query("assets[][height]") height: Int
    ): Single<NamedList<UploadedAsset>>

    // /////////////////////////////////
    // Collage section
    // /////////////////////////////////

    @Multipart
    @POST("v2/users/{userId}/collage_backups/create_or_update")
    fun createOrUpdateCollageBackup(
        @Path("userId") userId: String, @Part jsonFilePart: MultipartBody.Part,
        @Query("thumbnail_id") thumbnailId: String, @Query("revision") revision: Long,
        @Query("collage_id") collageId: String?
    ): Single<CollageLinkResponse>

    /**
     * Shares its path with getCollageBackup and differs only in the HTTP method; as a Completable
     * the response body is ignored and only success or failure reaches the caller.
     */
    @DELETE("users/{userId}/collage_backups/{collage_id}")
    fun deleteCollageBackup(
        @Path("userId") userId: String,
        @Path("collage_id") collageId: String
    ): Completable

    @GET("users/{userId}/collage_backups/limit")
    fun getCollageBackupLimit(@Path("userId") userId: String): Single<Int>

    @GET("users/{userId}/collage_backups")
    fun listCollageBackups(@Path("userId") userId: String): Single<CollagesResponse>

    @GET("users/{userId}/collage_backups/{collage_id}")
    fun getCollageBackup(
        @Path("userId") userId: String,
        @Path("collage_id") collageId: String
    ): Single<CollageResponse>
}
