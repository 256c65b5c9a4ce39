package com.garviria.renrenex.util

import initializer.Initializer

/**
 * Implements Initializer without declaring any members of its own.
 */
class EmptyInitializer : Initializer
