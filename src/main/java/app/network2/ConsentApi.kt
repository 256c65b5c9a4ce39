/*
 * Declares the Retrofit endpoint that posts a consents JSON body and returns the response as text.
 */
package app.network2

import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface ConsentApi {

    @POST("consents")
    fun postConsents(@Body jsonObject: JsonObject): Single<String>

}
