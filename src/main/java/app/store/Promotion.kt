/*
 * Holds a promotion's banner URL, click URL and id, all nullable, with value equality over the
 * three fields.
 */
package app.store

class Promotion(val bannerUrl: String?, val clickUrl: String?, val id: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Promotion) return false
        if (bannerUrl != other.bannerUrl) return false
        if (clickUrl != other.clickUrl) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Null fields hash as 0, so equal promotions with missing values still hash alike.
     */
    override fun hashCode(): Int {
        var result = bannerUrl?.hashCode() ?: 0
        result = 31 * result + (clickUrl?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Promotion(bannerUrl=$bannerUrl, clickUrl=$clickUrl, id=$id)"
    }


}
