/*
 * One experiment, with its remote config key, description and optional variant callback.
 */
package com.garviria.renrenex.events

data class Experiment(
    val name: String,
    val remoteName: String,
    val description: String,
    val variantEvent: ((variant: String) -> Unit)? = null
)
