/*
 * Static-style entry points into Koin's global container for Kotlin and Java callers: the plain
 * lookups all end in KoinJavaComponent.get with a Class, while getViewModel resolves an
 * activity-scoped ViewModel through Koin.
 */
package com.garviria.util

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent
import kotlin.reflect.KClass

class ServiceLocator {
    companion object {
        /**
         * Empty varargs yield no parameter holder at all; otherwise the holder is built only when
         * Koin resolves the definition.
         */
        private fun paramsOf(vararg params: Any?): (() -> ParametersHolder)? =
            if (params.isEmpty()) null else {
                { parametersOf(*params) }
            }

        /**
         * With a null qualifier, the unnamed definition for the type is resolved.
         */
        @JvmStatic
        operator fun <T : Any> get(type: Class<T>, vararg parameters: Any?): T =
            KoinJavaComponent.get(
                type,
                null,
                paramsOf(*parameters)
            )

        operator fun <T : Any> get(type: KClass<T>, vararg parameters: Any?): T =
            get(type.java, *parameters)

        inline fun <reified T : Any> get(vararg parameters: Any?): T =
            get(T::class.java, *parameters)

        /**
         * Resolution waits until value is first read; unlike get, the arguments here must be
         * non-null.
         */
        inline fun <reified T : Any> lazyGet(vararg parameters: Any): Lazy<T> =
            lazy { get(T::class.java, *parameters) }

        @JvmStatic
        fun <T : Any> getQualified(type: Class<T>, qualifier: Qualifier? = null, vararg parameters: Any): T =
            KoinJavaComponent.get(
                type,
                qualifier,
                paramsOf(*parameters)
            )

        @JvmStatic
        fun <T : ViewModel> getViewModel(
            type: Class<T>,
            activity: ComponentActivity,
            qualifier: Qualifier?,
            vararg params: Any
        ): T {
            // viewModelForClass returns a Lazy, so reading value resolves now, and a parameter
            // holder is passed even when params is empty.
            return activity.viewModelForClass(
                type.kotlin,
                qualifier,
                // placeholder saved-state bundle
                state = {
                    Bundle().apply { putString("RenreNexKey", "Not important value") }
                },
                parameters = { parametersOf(*params) }
            ).value
        }
    }
}
