/*
 * Starts Koin for the app with the Android context, the WorkManager worker factory and the
 * definitions returned by AppModules.modules().
 */
package com.garviria.renrenex.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.logger.AndroidLogger
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.logger.EmptyLogger

object KoinStarter {

    @JvmStatic
    fun startKoin(applicationContext: Context, enableLogging: Boolean) {
        startKoin {
            androidContext(applicationContext)
            workManagerFactory()
            modules(AppModules.modules())
            // With logging off, EmptyLogger drops Koin's log output instead of sending it to the
            // Android log.
            logger(if (enableLogging) AndroidLogger() else EmptyLogger())
        }
    }
}
