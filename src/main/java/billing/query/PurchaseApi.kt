package billing.query

import com.google.gson.JsonObject
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.PUT

/**
 * The retrofit interface of showing the purchase status to your backend.
 *
 */
interface PurchaseApi {
    /**
     * Sends the JSON body with PUT. The Completable carries no response body.
     */
    @PUT("device/purchased")
    fun reportPurchase(@Body jsonObject: JsonObject): Completable
}
