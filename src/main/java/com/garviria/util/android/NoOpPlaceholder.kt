/*
 * Supplies the single empty implementation of the Placeholder marker interface.
 */
package com.garviria.util.android

internal object NoOpPlaceholder : AppHolder.Placeholder
