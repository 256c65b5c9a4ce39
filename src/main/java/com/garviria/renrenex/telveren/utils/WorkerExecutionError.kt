/*
 * Runtime exception whose failure message becomes the exception's message.
 */
package com.garviria.renrenex.telveren.utils

class WorkerExecutionError(private val failureMessage: String) : RuntimeException(failureMessage)
