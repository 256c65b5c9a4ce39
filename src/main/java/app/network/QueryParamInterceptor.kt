/*
 * Rewrites each outgoing request's URL by appending the name/value pairs that ParamSource returns
 * for that request, then passes the rebuilt request down the chain.
 */
package app.network

import com.garviria.common.CBNameValuePair
import com.garviria.util.ServiceLocator
import url.ParamSource
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * This interceptor appends the query parameters provided by [ParamSource]
 * to every request.
 */
internal class QueryParamInterceptor : Interceptor {

  /**
   * Looked up once when the interceptor is created; getParams is still called on every request.
   */
  private val apiService = ServiceLocator.get(ParamSource::class.java)

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()

    val httpUrlBuilder: HttpUrl.Builder = request.url.newBuilder()

    // addQueryParameter appends, so a name already in the URL is kept and may appear twice.
    localeInterceptor.addQueryParams(httpUrlBuilder, apiService.getParams())

    val httpUrl: HttpUrl = httpUrlBuilder.build()

    val requestBuilder = request.newBuilder()
    requestBuilder.url(httpUrl)

    return chain.proceed(requestBuilder.build())
  }

  private class QueryParamAppender {

    fun addQueryParams(httpUrlBuilder: HttpUrl.Builder, params: List<CBNameValuePair>) {
      for (nvp in params) {
        httpUrlBuilder.addQueryParameter(nvp.name, nvp.value)
      }
    }
  }

  companion object {
    private val localeInterceptor = QueryParamAppender()
  }
}
