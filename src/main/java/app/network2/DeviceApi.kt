/*
 * Declares a Retrofit endpoint that registers the device with a bodiless POST and completes
 * without a response value.
 */
package app.network2

import io.reactivex.Completable
import retrofit2.http.POST

interface DeviceApi {

    @POST("devices")
    fun registerDevice(): Completable
}
