/*
 * Declares Retrofit endpoints for user profiles, notifications and follow relations. Each returns
 * an RxJava Single or Completable that sends its request when subscribed.
 */
package app.network2

import com.garviria.renrenex.api.model.NotificationsResponse
import com.garviria.renrenex.api.model.UserResponse
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {

    /**
     * Sends the profile change as a multipart PUT with one part built by the caller, and emits the
     * updated user.
     */
    @Multipart
    @PUT("users/me")
    fun updateProfile(
        @Part filePart: MultipartBody.Part
    ): Single<UserResponse>


    /**
     * includes chooses which extra detail comes with the user.
     */
    @GET("users/{userId}")
    fun getUser(
        @Path("userId") userId: String,
        @Query("includes") userDetail: String
    ): Single<UserResponse>

    /**
     * Same paging shape as the notification listing, but on the users/me path; offset is sent as
     * text.
     */
    @GET("users/me/notifications")
    fun getUserNotifications(
        @Query("includes") userDetail: String,
        @Query("offset") offset: String
    ): Single<NotificationsResponse>

    /**
     * Following and unfollowing share one path and differ only by POST versus DELETE; both
     * complete without a body.
     */
    @POST("users/{userId}/followings")
    fun addFollowing(@Path("userId") userId: String): Completable

    @DELETE("users/{userId}/followings")
    fun deleteFollowing(@Path("userId") userId: String): Completable
}
