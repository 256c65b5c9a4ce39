/*
 * Holds monthly and annual subscription ids, also readable through bundle-id getters.
 */
package ac

data class SubscriptionBundleIds(
    val monthly: String,
    val annual: String
) {
    val annualBundleId: String get() = annual
    val monthlyBundleId: String get() = monthly
}
