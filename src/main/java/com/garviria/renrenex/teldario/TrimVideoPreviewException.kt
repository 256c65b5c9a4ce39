/*
 * Unchecked exception that carries only a nullable message.
 */
package com.garviria.renrenex.teldario

class TrimVideoPreviewException(message: String?) : RuntimeException(message)
