/*
 * Declares a Retrofit POST that sends a GraphQL query as a URL parameter and returns raw text.
 */
package app.network2

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface GraphqlApi {

    @POST("graphql")
    fun postQuery(
        @Query("query") query: String
    ): Call<String>
}
