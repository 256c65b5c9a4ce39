package com.garviria.renrenex.util

/**
 * Tells from an ISO 3166 country code whether EU rules apply.
 */
object RegionChecker {

    private val euCountries = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
        "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"
    )

    /**
     * GDPR also covers the rest of the EEA (Iceland, Liechtenstein, Norway) and the UK.
     */
    private val otherGdprCountries = setOf("IS", "LI", "NO", "GB")

    @JvmStatic
    fun isEuCountry(countryCode: String): Boolean = countryCode.uppercase() in euCountries

    @JvmStatic
    fun isGdprRegion(countryCode: String): Boolean =
        isEuCountry(countryCode) || countryCode.uppercase() in otherGdprCountries
}
