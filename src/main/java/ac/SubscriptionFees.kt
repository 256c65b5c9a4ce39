/*
 * Groups display price strings for monthly and annual subscription offers.
 */
package ac

data class SubscriptionFees(
    val monthlyFee: String,
    val monthlyIntroductoryFee: String,
    val annualFee: String,
    val originalAnnualFee: String
)
