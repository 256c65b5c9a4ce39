/*
 * Three states with no data or behaviour attached; declaration order fixes their ordinal values.
 */
package app.alrovia

enum class VipStatus {
    Hide,
    VipBeforePurchase,
    VipAfterPurchase
}
