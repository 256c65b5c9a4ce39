/*
 * Logs an ERROR-level DebugException for any request whose URL is not https, then sends the
 * request on unchanged, so nothing is blocked.
 */
package http

import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import okhttp3.Interceptor
import okhttp3.Response

class HttpsCheckInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        warnIfNotHttps(chain)
        return chain.proceed(chain.request())
    }

    companion object {
        private fun warnIfNotHttps(chain: Interceptor.Chain) {
            if (!chain.request().isHttps) {
                val msg = "HTTP request with non https url: ${chain.request().url}"
                logException(DebugException(msg), Logger.Level.ERROR, null)
            }
        }
    }
}
