package app.misaro

import com.garviria.renrenex.util.AppEnvironment

/**
 * Holds the API key sent with style transfer requests, chosen by build target.
 */
object MisaRoConfig {
    // The API key sent with style transfer requests depends on the build target.
    fun getMisaRoKey(): String = if (AppEnvironment.AppAuthorities.isStagingTarget()) {
        "YOUR_STAGING_API_KEY"
    } else {
        "YOUR_PRODUCTION_API_KEY"
    }
}
