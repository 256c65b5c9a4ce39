/*
 * Names four feed states: offline, loading, shown, and server down.
 */
package com.garviria.renrenex.content.template.domain

enum class FeedState {
    NO_INTERNET,
    LOADING,
    SHOW_FEED,
    SERVER_DOWN
}
