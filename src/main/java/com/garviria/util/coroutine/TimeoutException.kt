/*
 * Single shared cause used when a timeout cancels the task's scope.
 */
package com.garviria.util.coroutine

object TimeoutException: Exception()
