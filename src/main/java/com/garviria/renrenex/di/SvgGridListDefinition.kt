package com.garviria.renrenex.di

import collage.grid.CollageGridsContainer
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition

/**
 * Registered as a factory with no qualifier, so each CollageGridsContainer request runs
 * SvgGridListFactory again.
 */
val SvgGridListDefinition: xo.a_2.() -> Unit = {
    val definition = BeanDefinition(
        bp.c_2.e.a(),
        CollageGridsContainer::class,
        null,
        SvgGridListFactory,
        Kind.Factory,
        emptyList()
    )
    val factory = vo.a_2(definition)
    f(factory)
    KoinDefinition(this, factory)
}
