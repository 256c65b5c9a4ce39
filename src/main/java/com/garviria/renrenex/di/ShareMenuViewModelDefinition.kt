package com.garviria.renrenex.di

import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel2
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition

/**
 * Registers a factory that creates ShareMenuViewModel2 instances.
 */
val ShareMenuViewModelDefinition: xo.a_2.() -> Unit = {
    val definition = BeanDefinition(
        bp.c_2.e.a(),
        ShareMenuViewModel2::class,
        null,
        ShareMenuViewModel2Factory,
        Kind.Factory,
        emptyList()
    )
    val factory = vo.a_2(definition)
    f(factory)
    KoinDefinition(this, factory)
}
