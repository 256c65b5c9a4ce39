package com.garviria.renrenex.di

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import viewmodel.CollageViewModel

/**
 * Registers a factory that creates CollageViewModel instances.
 */
val CollageViewModelDefinition: xo.a_2.() -> Unit = {
    val definition = BeanDefinition(
        bp.c_2.e.a(),
        CollageViewModel::class,
        null,
        CollageViewModelFactory,
        Kind.Factory,
        emptyList()
    )
    val factory = vo.a_2(definition)
    f(factory)
    KoinDefinition(this, factory)
}
