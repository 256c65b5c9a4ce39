/*
 * Pairs a font view model with the bundle status derived from its subscription flag, its concrete
 * type and whether the user is VIP; equality compares both parts.
 */
package fonts

class FontWithBundleStatus(
    val fontViewModel: FontViewModel,
    val bundleStatus: BundleStatus
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWithBundleStatus) return false

        if (fontViewModel != other.fontViewModel) return false
        if (bundleStatus != other.bundleStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fontViewModel.hashCode()
        result = 31 * result + bundleStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "FontViewModelWithBundleStatus(fontViewModel=$fontViewModel, bundleStatus=$bundleStatus)"
    }

    companion object {
        fun create(
            font: FontViewModel,
            isVipUser: Boolean
        ): FontWithBundleStatus {
            // Branch order matters: any subscription font for a non-VIP user is PurchaseRequired
            // before type is checked. Example: a subscription RemoteFontViewModel for a VIP is
            // VipUnlocked, a non-subscription one is BuiltIn, and a subscription font of neither
            // type for a VIP ends as Free.
            val bundleStatusOfFullFont =
                when {
                    font.isBySubscription() && !isVipUser -> BundleStatus.PurchaseRequired
                    font.isBySubscription() &&
                            isVipUser && font is RemoteFontViewModel ->
                        BundleStatus.VipUnlocked
                    font.isBySubscription() &&
                            isVipUser && font is InstalledFontViewModel ->
                        BundleStatus.VipOnly
                    font is RemoteFontViewModel -> BundleStatus.BuiltIn
                    else -> BundleStatus.Free
                }
            return FontWithBundleStatus(font, bundleStatusOfFullFont)
        }
    }
}
