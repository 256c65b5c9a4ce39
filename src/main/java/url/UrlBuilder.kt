/*
 * Builds an OkHttp URL from an endpoint. Each add call changes one shared HttpUrl.Builder and
 * returns this, so calls can be chained.
 */
package url

import com.garviria.common.CBNameValuePair
import com.garviria.util.ServiceLocator
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class UrlBuilder(endPoint: String) {

  private val paramSource = ServiceLocator.get(ParamSource::class.java)
  /**
   * toHttpUrl throws IllegalArgumentException if the endpoint is not a valid http or https URL.
   */
  private val urlBuilder: HttpUrl.Builder = endPoint.toHttpUrl().newBuilder()

  fun addDefaultParams(): UrlBuilder {
    paramSource.getParams().forEach { (name, value) ->
      urlBuilder.addQueryParameter(name, value)
    }
    return this
  }

  fun addParam(name: String, value: String): UrlBuilder {
    urlBuilder.addQueryParameter(name, value)
    return this
  }

  fun addParams(params: List<CBNameValuePair>): UrlBuilder {
    params.forEach { (name, value) ->
      urlBuilder.addQueryParameter(name, value)
    }
    return this
  }

  fun addPathSegment(segment: String): UrlBuilder {
    // Only the first leading slash is removed. The rest is taken as already encoded, and a string
    // with slashes becomes several segments.
    urlBuilder.addEncodedPathSegments(segment.removePrefix("/"))
    return this
  }

  fun build(): HttpUrl = urlBuilder.build()
}
