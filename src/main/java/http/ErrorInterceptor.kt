/*
 * Passes each request on, then checks the response status against successCodes. Any other status
 * is turned into a typed exception whose message holds the URL, the body and the LocaleProvider
 * debug pairs. Redirect and 304 codes count as success, so those responses are returned unchanged.
 */
package http

import app.util.tryOrNull
import com.garviria.renrenex.util.LocaleProvider
import com.garviria.util.config.ExceptionConsts.CBError
import com.garviria.util.config.ExceptionConsts.CBForbiddenException
import com.garviria.util.config.ExceptionConsts.CBInvalidRequestParamsException
import com.garviria.util.config.ExceptionConsts.CBNotAllowedException
import com.garviria.util.config.ExceptionConsts.CBObjectNotFoundException
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.config.ExceptionConsts.CBUnauthorizedException
import okhttp3.Interceptor
import okhttp3.Response
import java.net.HttpURLConnection

class ErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        checkResponse(response)
        return response
    }

    companion object {

        private fun checkResponse(response: Response) {
            val code = response.code
            if (!successCodes.contains(code)) {
                val url = response.request.url.toString()
                // The body is read only here, on failure, so successful responses reach the caller
                // with their body unread.
                val content = response.body?.string() ?: "no response body"
                throwForStatus(code, url, content)
            }
        }

        @JvmStatic
        fun throwForStatus(statusCode: Int, requestUrl: String, content: String) {
            // Direct callers of this public static method may pass success codes, which return
            // without throwing.
            if (statusCode in successCodes) {
                return
            }
            val errorMessage = StringBuilder(requestUrl + " \n" + content)
            // If collecting the debug pairs fails, the message keeps the URL and body.
            tryOrNull {
                LocaleProvider.debugPairs().forEach {
                    errorMessage.append("\n${it.name} : ${it.value}")
                }
            }

            val fmtErrMsg = errorMessage.toString()
            // Codes with no case of their own, such as 502 or 409, become CBError, the same as
            // 500.
            throw when (statusCode) {
                HttpURLConnection.HTTP_BAD_REQUEST -> CBInvalidRequestParamsException(fmtErrMsg)
                HttpURLConnection.HTTP_UNAUTHORIZED -> CBUnauthorizedException(fmtErrMsg)
                HttpURLConnection.HTTP_INTERNAL_ERROR -> CBError(fmtErrMsg)
                HttpURLConnection.HTTP_UNAVAILABLE -> CBServerMaintenanceException("Down for maintenance\n" + fmtErrMsg)
                HttpURLConnection.HTTP_FORBIDDEN -> CBForbiddenException(fmtErrMsg)
                HttpURLConnection.HTTP_NOT_FOUND -> CBObjectNotFoundException(fmtErrMsg)
                HttpURLConnection.HTTP_BAD_METHOD -> CBNotAllowedException(fmtErrMsg)
                else -> CBError(fmtErrMsg)
            }
        }

    }
}
