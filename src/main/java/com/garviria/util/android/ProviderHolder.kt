/*
 * Exposes singleton empty implementations of the ListenerMarker and Marker interfaces for
 * AppHolder.
 */
package com.garviria.util.android

internal object ProviderHolder {
    val emptyListener = EmptyListener
    val emptyCallback = EmptyCallback

    object EmptyListener : AppHolder.ListenerMarker
    object EmptyCallback : AppHolder.Marker
}
