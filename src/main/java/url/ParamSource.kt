/*
 * Supplies the name-value pairs that UrlBuilder.addDefaultParams appends as query parameters.
 */
package url

import com.garviria.common.CBNameValuePair

interface ParamSource {
  fun getParams(): List<CBNameValuePair>
}
