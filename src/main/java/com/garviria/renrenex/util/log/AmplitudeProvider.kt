/*
 * Builds an Amplitude client whose Configuration pairs the given context with an API key read from
 * string resources.
 */
package com.garviria.renrenex.util.log

import android.content.Context
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.garviria.renrenex.google_beta.R

object AmplitudeProvider {

    fun createAmplitudeClient(context: Context): Amplitude {

        // The two literals differ, so the beta key is always chosen.
        val apiKey =
            if ("beta".equals("google", ignoreCase = true)) {
                context.getString(R.string.amplitude_prod_key)
            } else {
                context.getString(R.string.amplitude_beta_key)
            }

        val config = Configuration(
            apiKey,
            context
        )

        return Amplitude(config)
    }
}
