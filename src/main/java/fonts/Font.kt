/*
 * Holds one font record as Gson reads it from JSON, with plain getters under the names the sources
 * read. Equality and hashing use productID alone, so records with the same product ID but
 * different names count as equal in sets and maps. withBuiltInTypefaceUrl turns a record into a
 * local, free one pointing at a supplied typeface path.
 */
package fonts

import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger.Level.ERROR
import com.garviria.util.debug.logIssue
import com.google.gson.annotations.SerializedName
import java.util.Objects

data class Font(
    @SerializedName("product_id")
    val productID: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("tag_ids")
    val tagIds: List<Long>,
    @SerializedName("font_display_name")
    val fontDisplayName: String,
    @SerializedName("need_download")
    val needDownload: Boolean,
    @SerializedName("thumbnail_url")
    val thumbnailURL: String,
    @SerializedName("typeface_url")
    val typefaceURL: String,
    @SerializedName("get_by_subscription")
    val getBySubscription: Boolean,
    @SerializedName("languages_preference")
    val languagesPreference: List<String>,
) {

    /** The same values under the names the font sources read. */
    val productId: String get() = productID
    val thumbnailUrl: String get() = thumbnailURL
    val typefaceUrl: String get() = typefaceURL
    val isBySubscription: Boolean get() = getBySubscription

    /**
     * Gives every field an empty default; Gson uses a no-argument constructor when one exists.
     */
    @Suppress("unused")
    constructor() : this("", "", emptyList(), "", false, "", "", false, emptyList())

    // Deserialized instances may still carry nulls, so every field falls back to an empty value
    fun withBuiltInTypefaceUrl(builtInTypefaceURL: String): Font {
        // Only a null tagIds is logged; the other null fields are replaced silently.
        if (tagIds == null) {
            logIssue(DebugException("Font.tagIds should not be null"), ERROR) {
                "productID" to productID
                "name" to name
            }
        }
        // Besides filling nulls, the copy clears the thumbnail and forces needDownload and
        // getBySubscription to false, so the result reads as a built-in, non-subscription font.
        return copy(
            productID = productID ?: "",
            name = name ?: "",
            tagIds = tagIds ?: emptyList(),
            fontDisplayName = fontDisplayName ?: "",
            needDownload = false,
            thumbnailURL = "",
            typefaceURL = builtInTypefaceURL,
            getBySubscription = false,
            languagesPreference = languagesPreference ?: emptyList()
        )
    }

    /**
     * Only productID is compared, unlike generated data class equality; hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Font && other.productID == productID
    }

    override fun hashCode(): Int {
        return Objects.hashCode(productID)
    }

    override fun toString(): String {
        return "Font(productID=$productID, name=$name, tagIds=$tagIds, fontDisplayName=$fontDisplayName, needDownload=$needDownload, thumbnailURL=$thumbnailURL, typefaceURL=$typefaceURL, getBySubscription=$getBySubscription, languagesPreference=$languagesPreference)"
    }
}
