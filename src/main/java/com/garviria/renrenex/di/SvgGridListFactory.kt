package com.garviria.renrenex.di

import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.grid.SvgGridTranslator
import com.google.gson.GsonBuilder
import collage.grid.CollageGridsContainer
import java.io.InputStreamReader

/**
 * Parses the bundled svg_grids JSON through SvgGridTranslator; every resolution reopens and
 * reparses the raw resource.
 */
val SvgGridListFactory: cp.a_2.(zo.a_2) -> CollageGridsContainer = {
    val reader = InputStreamReader(
        io.b_2.b(this).resources.openRawResource(R.raw.svg_grids)
    )
    val gsonClient = GsonBuilder()
        .registerTypeAdapter(CollageGridsContainer::class.java, SvgGridTranslator())
        .create()
    val grids = gsonClient.fromJson(reader, CollageGridsContainer::class.java)
    grids
}
