package testsupport

import android.content.Context
import com.garviria.renrenex.di.AppModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Koin as the app starts it, for tests that run on a plain Application.
 */
object AppKoin {
    @JvmStatic
    fun start(context: Context) {
        startKoin {
            androidContext(context)
            modules(AppModules.modules())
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
