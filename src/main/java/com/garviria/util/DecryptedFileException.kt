/*
 * Defines a message-less IOException subtype that callers can catch by type.
 */
package com.garviria.util

import java.io.IOException

class DecryptedFileException : IOException()
