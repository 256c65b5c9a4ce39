package com.garviria.renrenex.util.log

import android.content.Context
import com.garviria.renrenex.google_beta.R

object AmplitudeProvider {

    fun createAmplitudeClient(context: Context): g4.a_2 {

        // The two literals never match, so this always resolves to the beta key string resource.
        val apiKey =
            if ("beta".equals("google", ignoreCase = true)) {
                context.getString(R.string.amplitude_prod_key)
            } else {
                context.getString(R.string.amplitude_beta_key)
            }

        val config = g4.b_2(
            apiKey,
            context
        )

        return g4.a_2(config)
    }
}
