/*
 * Lists the store button states: five data-free singletons and three paid variants that each carry
 * a Price.
 */
package app.store

sealed class CtaStatus {
    object Free : CtaStatus()
    object Owned : CtaStatus()
    object Installed : CtaStatus()
    object Downloadable : CtaStatus()
    object ReadyToDownload : CtaStatus()
    class IapOnly(val price: Price) : CtaStatus()
    class VipOnly(private val price: Price) : CtaStatus()
    class VipAndIap(val price: Price) : CtaStatus()

}
