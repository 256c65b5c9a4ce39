package com.garviria.renrenex.di

import android.app.Application
import org.junit.After
import testsupport.AppKoin
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.error.NoDefinitionFoundException
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Starts Koin the way the app does and resolves every root-scope definition of AppModules. A
 * definition that needs parameters is skipped; one whose dependency has no definition fails, and
 * so does a type bound in two modules.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppModulesTest {

    @Before
    fun setUp() = KoinStarter.startKoin(RuntimeEnvironment.getApplication(), false)

    @After
    fun tearDown() = AppKoin.stopAppStart()

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionFindsItsDependencies() {
        val koin = GlobalContext.get()
        val unresolved = AppModules.modules()
            .flatMap { it.mappings.values }
            .map { it.beanDefinition }
            .filter { it.scopeQualifier == koin.scopeRegistry.rootScope.scopeQualifier }
            .distinct()
            .mapNotNull { definition ->
                try {
                    koin.get<Any>(definition.primaryType, definition.qualifier, null)
                    null
                } catch (e: Exception) {
                    val missing = generateSequence<Throwable>(e) { it.cause }
                        .firstOrNull { it is NoDefinitionFoundException }
                    // A view model gets its SavedStateHandle from the owner that creates it.
                    missing?.takeUnless { "SavedStateHandle" in it.message.orEmpty() }
                        ?.let { "${definition.primaryType.qualifiedName}: ${it.message}" }
                }
            }
        assertEquals(emptyList<String>(), unresolved)
    }

    @OptIn(KoinInternalApi::class)
    @Test
    fun noTypeIsBoundTwice() {
        val keys = AppModules.modules().flatMap { it.mappings.keys }
        assertEquals(emptyList<String>(), keys.groupBy { it }.filterValues { it.size > 1 }.keys.toList())
    }
}
