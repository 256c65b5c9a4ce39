package app.network

import com.garviria.renrenex.util.LocaleProvider
import com.garviria.renrenex.util.PlatformInfo
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Adds the app's User-Agent header to every request and, when a locale is
 * available, an Accept-Language header in the form "language" or
 * "language-script".
 */
internal class LocaleHeaderInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest: Request = chain.request()

    val locale = LocaleProvider.getCurrentLocale()
    // The script is appended only when it is non-empty. For example, "zh" with script "Hant" gives
    // "zh-Hant", and "en" with no script gives "en".
    val localeString: String? = locale?.let {
      if (it.script.isEmpty()) {
        it.language
      } else {
        "${it.language}-${it.script}"
      }
    }

    val appVersion = PlatformInfo.getAppVersion()
    // addHeader appends rather than replaces, so a User-Agent already on the request is kept
    // alongside this one.
    val requestBuilder = originalRequest
      .newBuilder()
      .addHeader("User-Agent", "RenreNex/$appVersion")

    // A null locale or an empty language sends no Accept-Language header.
    if (!localeString.isNullOrEmpty()) {
      requestBuilder.addHeader("Accept-Language", localeString)
    }
    return chain.proceed(requestBuilder.build())
  }
}
