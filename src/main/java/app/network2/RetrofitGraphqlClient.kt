/*
 * Creates a GraphqlApi service from the given Retrofit instance and keeps a Gson, as the
 * Retrofit-backed GraphqlClient.
 */
package app.network2

import com.google.gson.Gson
import graphql.GraphqlClient
import retrofit2.Retrofit

class RetrofitGraphqlClient(
    private val gson: Gson,
    retrofit: Retrofit
) : GraphqlClient {

    private val graphqlService = retrofit.create(GraphqlApi::class.java)
}
