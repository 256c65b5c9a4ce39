/*
 * Unchecked exception holding an optional message and cause, used for failures while loading a
 * collage.
 */
package com.garviria.renrenex.editor.exception

class LoadCollageFailException(
  message: String? = null,
  cause: Throwable? = null
) : RuntimeException(message, cause)
