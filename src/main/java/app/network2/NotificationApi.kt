/*
 * Declares Retrofit endpoints that page through notifications and report notifications as opened
 * or their badge as shown.
 */
package app.network2

import com.garviria.renrenex.api.model.NotificationsResponse
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface NotificationApi {

    /**
     * offset is sent as a string, and includes chooses which related detail the response carries.
     */
    @GET("notifications")
    fun getNotifications(
        @Query("includes") userDetail: String,
        @Query("offset") offset: String
    ): Single<NotificationsResponse>

    /**
     * Both reports take a JSON body built by the caller and complete without a response value.
     */
    @POST("notifications/opened")
    fun postOpened(@Body jsonObject: JsonObject): Completable

    @POST("notifications/badge_shown")
    fun postBadgeShown(@Body jsonObject: JsonObject): Completable

}
