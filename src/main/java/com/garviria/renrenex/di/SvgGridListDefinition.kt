/*
 * Registers a factory, so each CollageGridsContainer request parses the grid resource again.
 */
package com.garviria.renrenex.di

import org.koin.core.module.Module
import collage.grid.CollageGridsContainer

val SvgGridListDefinition: Module.() -> Unit = {
    factory(definition = SvgGridListFactory)
}
