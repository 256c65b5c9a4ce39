package fonts

/**
 * Sealed so status rules can branch on the known subclasses. Getters are open so subclasses may
 * override the stored values.
 */
sealed class FontViewModel(
    private val fontName: String,
    private val fontDisplayName: String,
    private val thumbnailURL: String,
    private val languagePreferences: List<String>,
    private val getBySubscription: Boolean,
    private val tagIds: List<Long>
) {

    open fun getFontDisplayName(): String = fontDisplayName

    open fun getFontName(): String = fontName

    open fun isBySubscription(): Boolean = getBySubscription

    open fun getLanguagePreferences(): List<String> = languagePreferences
}
