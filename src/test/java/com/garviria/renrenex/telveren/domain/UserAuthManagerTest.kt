/*
 * Builds UserAuthManager from three dynamic proxies: a user source whose fetchCurrentUser fails
 * with a chosen error and counts its calls, an authorizer that is always authorized, and a network
 * state that emits a chosen connectivity value. The io scheduler is swapped for a trampoline so
 * each chain runs on the test thread, and blockingFirst reads the resulting login state. The
 * second test installs a collecting global error handler and a trampoline main scheduler, provides
 * the failing source through Koin, and calls AccountServiceImpl().reset(). It then expects nothing
 * to have reached the handler.
 */
package com.garviria.renrenex.telveren.domain

import com.garviria.renrenex.auth.AccountServiceImpl
import com.garviria.renrenex.telveren.repository.UserRemoteDataSource
import com.garviria.renrenex.util.model.Authorizer
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.config.ExceptionConsts.CBUnauthorizedException
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.io.IOException
import java.lang.reflect.Proxy

/**
 * The account check behind cloud backup: a failed user fetch always leaves the user unauthorized,
 * and only a server-maintenance error raises the maintenance flag; offline, nothing is fetched. The
 * account service's refresh of the user handles its own failed fetch.
 */
class UserAuthManagerTest {

    /**
     * With the trampoline, work subscribed on io runs on the caller's thread, so blockingFirst
     * sees the outcome without any waiting.
     */
    @Before
    fun setUp() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    /**
     * reset() also removes the error handler that the second test installs.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Returns the manager together with a reader for the fetch counter, which the lambda captures.
     */
    private fun manager(error: Throwable, online: Boolean = true): Pair<UserAuthManager, () -> Int> {
        var fetches = 0
        val users = proxy<UserRemoteDataSource> { name ->
            if (name == "fetchCurrentUser") { fetches++; Single.error<Any>(error) } else null
        }
        // The authorizer always reports authorized, so only connectivity and the fetch decide the
        // state.
        val authorizer = proxy<Authorizer> { name -> if (name == "isAuthorizedObservable") Observable.just(true) else null }
        val network = proxy<NetworkState> { name -> if (name == "observeConnectivity") Observable.just(online) else null }
        return UserAuthManager(users, authorizer, network) to { fetches }
    }

    @Test
    fun failedFetchesLeaveTheUserOut() {
        val (maintenance, _) = manager(CBServerMaintenanceException())
        assertEquals(LoginState.Unauthorized, maintenance.authStateObservable.blockingFirst())
        assertTrue(maintenance.getIsServerMaintenance())

        val (signedOut, _) = manager(CBUnauthorizedException())
        assertEquals(LoginState.Unauthorized, signedOut.authStateObservable.blockingFirst())
        assertFalse(signedOut.getIsServerMaintenance())

        // Offline, the state is still Unauthorized, but the counter stays at 0 and the maintenance
        // flag stays down even though the error is the maintenance one.
        val (offline, fetches) = manager(CBServerMaintenanceException(), online = false)
        assertEquals(LoginState.Unauthorized, offline.authStateObservable.blockingFirst())
        assertEquals(0, fetches())
        assertFalse(offline.getIsServerMaintenance())
    }

    @Test
    fun aFailedAccountRefreshReachesNoGlobalHandler() {
        val users = proxy<UserRemoteDataSource> { name ->
            if (name == "fetchCurrentUser") Single.error<Any>(IOException("offline")) else null
        }
        val errors = mutableListOf<Throwable>()
        // Collects every error that reaches RxJavaPlugins' global handler, such as errors no
        // subscriber received.
        RxJavaPlugins.setErrorHandler { errors += it }
        // The main thread scheduler becomes a trampoline when it is initialised, so anything
        // observed on it runs inline.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        // AccountServiceImpl resolves the user source from Koin, so this single hands it the
        // failing proxy.
        startKoin { modules(module { single { users } }) }
        try {
            AccountServiceImpl().reset()
        } finally {
            // The finally block stops Koin and restores the main scheduler even if reset() throws.
            stopKoin()
            RxAndroidPlugins.reset()
        }
        // An empty list means the failed fetch was handled inside the chain and never escaped as
        // undeliverable.
        assertEquals(emptyList<Throwable>(), errors)
    }

    /**
     * Every interface method is routed to answer by name only, and its arguments are ignored.
     */
    private inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T
}
