/*
 * Unchecked detection failure, forwarding optional message and cause to RuntimeException.
 */
package com.garviria.ml

class DetectionFailException(message: String? = null, cause: Throwable? = null) :
  RuntimeException(message, cause)
