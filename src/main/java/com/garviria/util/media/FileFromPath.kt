/*
 * Wraps a path and builds a new File from it on each call.
 */
package com.garviria.util.media

import java.io.File

internal class FileFromPath(private val path: String) : () -> File {
  override fun invoke(): File {
    return File(path)
  }
}
