package com.garviria.renrenex.di

import com.garviria.renrenex.photopicker.PhotoPicker
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition

/**
 * Binds PhotoPicker once, unqualified, backed by PhotoPickerIntentFactory; h is called only when
 * e() holds.
 */
object PhotoPickerModule {

    /**
     * Registers the photo picker singleton in the given module.
     */
    fun registerModule(registry: xo.a_2) {
        with(registry) {
            val definition = BeanDefinition(
                bp.c_2.e.a(),
                PhotoPicker::class,
                null,
                PhotoPickerFactory,
                Kind.Singleton,
                emptyList()
            )
            val factory = vo.e_2(definition)
            f(factory)
            if (e()) {
                h(factory)
            }
            KoinDefinition(this, factory)
        }
    }
}
