package credentials

import app.misaro.MisaRoConfig

/**
 * The X-API-KEY the back end's ML endpoints take: the app's configured key for the build target
 * (MisaRoConfig, which the style transfer requests send under the same header).
 */
object ApiKeyProvider {
    fun apiKey(): String = MisaRoConfig.getMisaRoKey()
}
