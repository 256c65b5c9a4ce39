/*
 * Builds a CollageGridsContainer by parsing the raw svg_grids JSON resource with Gson.
 * SvgGridTranslator is registered for the container type, so it handles the deserialization.
 */
package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import org.koin.android.ext.koin.androidContext
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.grid.SvgGridTranslator
import com.google.gson.GsonBuilder
import collage.grid.CollageGridsContainer
import java.io.InputStreamReader

/**
 * The use block closes the resource stream even when parsing throws. The reader decodes with the
 * platform default charset.
 */
val SvgGridListFactory: Definition<CollageGridsContainer> = {
    val reader = InputStreamReader(
        androidContext().resources.openRawResource(R.raw.svg_grids)
    )
    val gsonClient = GsonBuilder()
        .registerTypeAdapter(CollageGridsContainer::class.java, SvgGridTranslator())
        .create()
    reader.use { gsonClient.fromJson(it, CollageGridsContainer::class.java) }
}
