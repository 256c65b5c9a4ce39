/*
 * Holds a mutable flavor name that IapDelegateActivity compares to pick appName.
 */
package com.garviria.renrenex.purchase.iap

object PurchaseFlavor {
  @JvmStatic
  var flavor:String = "picparty"
}
