/*
 * Closed set of singleton states describing how a font bundle is obtained or unlocked.
 */
package fonts

sealed class BundleStatus {
    object Downloaded : BundleStatus()
    object BuiltIn : BundleStatus()
    object Free : BundleStatus()
    object VipOnly : BundleStatus()
    object PurchaseRequired : BundleStatus()
    object VipUnlocked : BundleStatus()
}
