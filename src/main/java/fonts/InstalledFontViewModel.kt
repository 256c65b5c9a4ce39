/*
 * A font entry that carries a loaded Typeface and a checked flag. Its six shared properties are
 * forwarded to the FontViewModel constructor.
 */
package fonts

import android.graphics.Typeface

data class InstalledFontViewModel(
    override val fontName: String,
    override val fontDisplayName: String,
    val thumbnailURL: String,
    override val languagePreferences: List<String>,
    override val getBySubscription: Boolean,
    val tagIds: List<Long>,
    val typeFace: Typeface,
    val checked: Boolean
) : FontViewModel(
    fontName,
    fontDisplayName,
    thumbnailURL,
    languagePreferences,
    getBySubscription,
    tagIds
)
