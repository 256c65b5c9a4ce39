package com.garviria.reactive.util

/**
 * The value a stream emits when only the event counts, not a value.
 */
object Signal
