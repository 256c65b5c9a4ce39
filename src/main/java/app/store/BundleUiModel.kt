/*
 * Wraps a StoreBundle together with item thumbnail URLs and a CtaStatus for display in the store.
 * The bundle's fields are copied into read-only properties once, at construction. The analytics
 * name and the ownership flag are recomputed from the CTA status on every read. Equality and
 * hashing use only the three constructor values.
 */
package app.store

import com.garviria.renrenex.analytics.ItemAvailability
import com.garviria.renrenex.bundle.model.BundleType

class BundleUiModel(
    val itemThumbnailUrls: List<String>,
    val storeBundle: StoreBundle,
    val ctaStatus: CtaStatus
) {
    val title: String = storeBundle.productId

    val productId: String = storeBundle.productId

    val subtitle: String = storeBundle.title

    val description: String = storeBundle.thumbnailUrl

    val isFeatured: Boolean = storeBundle.isNew

    val bundleInfo: BundleType = storeBundle.productType

    /**
     * Fixed as an Int at construction, while items below keeps a reference to the list itself.
     */
    val itemCount: Int = storeBundle.items.size

    val backgroundColor: Int = storeBundle.backgroundColor

    val items = storeBundle.items

    val promotion = storeBundle.promotion

    val bundleId: String = storeBundle.productId

    val analyticsName: String
        get() {
            // The when is exhaustive over the sealed CtaStatus, so a new status needs a branch
            // here. The price-carrying classes match with is because each instance is distinct,
            // while the singletons match by equality. Owned and Installed both report Installed,
            // and Downloadable and ReadyToDownload both report ReadyToDownload.
            val itemAvailability = when (ctaStatus) {
                is CtaStatus.IapOnly -> ItemAvailability.IapOnly
                is CtaStatus.VipOnly -> ItemAvailability.VipOnly
                is CtaStatus.VipAndIap -> ItemAvailability.VipAndIap
                CtaStatus.Owned -> ItemAvailability.Installed
                CtaStatus.Installed -> ItemAvailability.Installed
                CtaStatus.Free -> ItemAvailability.Free
                CtaStatus.ReadyToDownload -> ItemAvailability.ReadyToDownload
                CtaStatus.Downloadable -> ItemAvailability.ReadyToDownload
            }
            return itemAvailability.eventValue
        }

    /**
     * True for Owned and Installed only, the same pair that analyticsName reports as Installed.
     */
    val isOwned: Boolean
        get() = ctaStatus == CtaStatus.Owned || ctaStatus == CtaStatus.Installed

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BundleUiModel) return false
        if (itemThumbnailUrls != other.itemThumbnailUrls) return false
        if (storeBundle != other.storeBundle) return false
        // CtaStatus subclasses do not override equals, so two IapOnly, VipOnly or VipAndIap
        // instances with the same Price differ here unless they are the same object; the singleton
        // states compare equal.
        if (ctaStatus != other.ctaStatus) return false

        return true
    }

    /**
     * Combines the same three values as equals with the usual 31 multiplier, so equal models get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = itemThumbnailUrls.hashCode()
        result = 31 * result + storeBundle.hashCode()
        result = 31 * result + ctaStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "BundleUIModel(itemThumbnailUrls=$itemThumbnailUrls, storeBundle=$storeBundle, ctaStatus=$ctaStatus)"
    }
}
