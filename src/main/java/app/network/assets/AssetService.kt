/*
 * Retrofit GET on "assets" that sends the image name as a query parameter, plus an optional size
 * that is omitted when null, and returns the raw body as a String.
 */
package app.network.assets

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AssetService {

    @GET("assets")
    fun fetchAssets(
        @Query("name") imageUri: String,
        @Query("size") targetSize: String?
    ): Call<String>

}
