/*
 * Describes a background bundle and classifies it into an analytics availability value by checking
 * its download, free and purchase flags in a fixed priority.
 */
package background

import com.garviria.renrenex.analytics.ItemAvailability

data class BackgroundBundle(
    val bundleId: String,
    val isFree: Boolean,
    val isDownloaded: Boolean,
    val canDownloadAsVipUser: Boolean,
    val getBySubscription: Boolean,
    val getByPurchase: Boolean,
    val thumbnailUri: String,
) {
    /**
     * The three flags below are mutually exclusive; when neither subscription nor purchase is set,
     * all three are false.
     */
    private val vipOnly: Boolean = getBySubscription && !getByPurchase
    private val iapOnly: Boolean = !getBySubscription && getByPurchase
    private val vipAndIap: Boolean = getBySubscription && getByPurchase

    fun isVipOnly(): Boolean = vipOnly

    /**
     * Download state outranks price: a downloaded free bundle reports Installed, and a paid bundle
     * with neither path falls to NON.
     */
    fun getTypeName(): String {
        return when {
            isDownloaded -> ItemAvailability.Installed
            isFree -> ItemAvailability.Free
            vipOnly -> ItemAvailability.VipOnly
            iapOnly -> ItemAvailability.IapOnly
            vipAndIap -> ItemAvailability.VipAndIap
            else -> ItemAvailability.NON
        }.eventValue
    }
}
