package com.garviria.util

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

/**
 * We think that they are network related exceptions.
 * You can use this fun to check the exception if it is network error.
 */
fun Throwable.isNetworkError(): Boolean =
    this is UnknownHostException
            || this is SocketException
            || this is SocketTimeoutException
            || this is SSLHandshakeException
            || this is ConnectException
