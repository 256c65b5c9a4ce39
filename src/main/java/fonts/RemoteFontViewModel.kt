/*
 * A font entry without a Typeface or checked flag. It forwards all six of its properties unchanged
 * to FontViewModel.
 */
package fonts

data class RemoteFontViewModel(
    override val fontName: String,
    override val fontDisplayName: String,
    val thumbnailURL: String,
    override val languagePreferences: List<String>,
    override val getBySubscription: Boolean,
    val tagIds: List<Long>
) : FontViewModel(
    fontName,
    fontDisplayName,
    thumbnailURL,
    languagePreferences,
    getBySubscription,
    tagIds
)
