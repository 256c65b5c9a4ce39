package app.network2

import io.reactivex.Single
import retrofit2.http.GET

/**
 * The relative path is resolved against the base URL of the Retrofit instance that creates this
 * interface.
 */
interface AccountSetupApi {

    /**
     *  Return if user already complete account setup.
     */
    @GET("v1/accounts/setup_completed")
    fun fetchSetupCompleted(): Single<SetupCompletedResponse>
}
