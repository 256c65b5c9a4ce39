package http

/**
 * The last subscription state the purchase repository reported, for code that cannot wait on its
 * stream. False until the first value arrives.
 */
object SubscriptionStatus {

    @Volatile
    private var subscribed = false

    @JvmStatic
    fun isSubscribed(): Boolean = subscribed

    @JvmStatic
    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }
}
