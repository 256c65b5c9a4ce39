package com.garviria.util.config

import android.content.Context
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Where the remote settings come from.
 */
interface ConfigSource {
    /**
     * Fetches fresh values.
     */
    fun fetchConfig(): Single<ConfigValues>

    /**
     * The values at hand, without fetching.
     */
    fun getCachedConfig(): Maybe<ConfigValues>
}

/**
 * An application that is itself a [ConfigSource] serves the settings in place of the given one.
 */
fun Context.configSourceOverride(): ConfigSource? = applicationContext as? ConfigSource
