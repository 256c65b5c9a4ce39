package com.garviria.renrenex.di

import com.garviria.typeface.FontSchedulers
import com.garviria.typeface.source.FontRepository
import org.koin.core.definition.Definition

/**
 * Sources use FontSchedulers qualifiers, not the WhiteLabelScope ones FontSource2 uses;
 * registrations must match these keys.
 */
internal val FontRepositoryDefinition: Definition<FontRepository> = {
    FontRepository(
        builtInFontSource = get(qualifier = FontSchedulers.builtinFontSource),
        picServerFontSource = get(qualifier = FontSchedulers.picServerFontSource),
        downloadedFontSource = get(qualifier = FontSchedulers.downloadedFontSource),
        fontPurchaseManager = get(),
        bgScheduler = get(qualifier = WhiteLabelScope.FONT)
    )
}
