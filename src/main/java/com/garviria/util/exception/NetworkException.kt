/*
 * Exception type that always carries a message and a non-null underlying cause.
 */
package com.garviria.util.exception

class NetworkException(message: String, cause: Throwable) : Exception(message, cause)
