/*
 * Exception signalling corrupt cache data, with a message and an optional cause.
 */
package com.garviria.renrenex.model

class CorruptCacheException(message: String, cause: Throwable? = null) : Exception(message, cause)
