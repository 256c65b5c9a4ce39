package http

import java.net.HttpURLConnection

/**
 * HTTP status codes that are treated as successful responses
 */
val successCodes = listOf(
    HttpURLConnection.HTTP_OK,
    HttpURLConnection.HTTP_CREATED,
    HttpURLConnection.HTTP_NO_CONTENT,
    HttpURLConnection.HTTP_MOVED_PERM,
    HttpURLConnection.HTTP_MOVED_TEMP,
    HttpURLConnection.HTTP_NOT_MODIFIED
)
