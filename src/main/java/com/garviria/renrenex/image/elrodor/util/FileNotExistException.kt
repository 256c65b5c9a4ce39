/*
 * Unchecked exception type with no message or cause of its own.
 */
package com.garviria.renrenex.image.elrodor.util

class FileNotExistException : RuntimeException()
