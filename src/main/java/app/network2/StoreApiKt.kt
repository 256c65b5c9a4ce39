/*
 * Runs the GraphQL call synchronously, blocking the calling thread, and returns the response body
 * as text.
 */
package app.network2

import java.io.IOException

@Throws(IOException::class)
fun StoreApi.executeGraphql(query: String): String = postGraphql(query).execute().body().toString()
