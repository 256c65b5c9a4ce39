/*
 * Unchecked exception for a failed image load, with or without a cause.
 */
package com.garviria.renrenex.image.elrodor

class LoadImageException : RuntimeException {

  constructor(message: String?, cause: Throwable?) : super(message, cause)

  constructor(message: String?) : super(message)
}
