package testsupport

import android.content.Context
import com.garviria.renrenex.di.AppModules
import experiment.Experiment
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Koin as the app starts it, for tests that run on a plain Application. The app's Experiment
 * factory (di/ExporterModule) is not in AppModules yet, so every experiment answers variant A.
 */
object AppKoin {
    @JvmStatic
    fun start(context: Context) {
        startKoin {
            androidContext(context)
            modules(AppModules.modules() + module {
                factory<Experiment> { (_: String) ->
                    object : Experiment {
                        override val variant = "A"
                        override val isVariantB = false
                        override val isVariantA = true
                    }
                }
            })
        }
    }

    @JvmStatic
    fun stop() = stopKoin()

    /** After a start through KoinStarter, whose workManagerFactory initialised WorkManager. */
    @JvmStatic
    fun stopAppStart() {
        stopKoin()
        @Suppress("RestrictedApi")
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
    }
}
