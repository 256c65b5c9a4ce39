package http

import com.garviria.common.CBNameValuePair
import url.ParamSource

/**
 * The default parameter source: it adds no parameters.
 */
class MenuMarker : ParamSource {
    override fun getParams(): List<CBNameValuePair> = emptyList()
}
