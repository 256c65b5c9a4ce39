/*
 * Gives implementers a single refresh call with no arguments and no result.
 */
package com.garviria.renrenex.content.store.repository

interface Refreshable {
    fun refresh()
}
