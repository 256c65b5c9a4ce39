package consent

/**
 * Applies the user's answer to the consent form to the services that need consent.
 */
interface ConsentListener {
    fun applyAgreement(consent: Boolean)
}
