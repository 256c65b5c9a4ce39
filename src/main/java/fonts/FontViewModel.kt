/*
 * Sealed base holding a font's display data; isBySubscription returns getBySubscription unless
 * overridden.
 */
package fonts

sealed class FontViewModel(
    open val fontName: String,
    open val fontDisplayName: String,
    private val thumbnailURL: String,
    open val languagePreferences: List<String>,
    open val getBySubscription: Boolean,
    private val tagIds: List<Long>
) {

    open fun isBySubscription(): Boolean = getBySubscription
}
