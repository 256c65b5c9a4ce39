package app.dynamicmodule

import android.content.Context
import app.util.tryOrNull
import com.garviria.util.debug.logError
import com.garviria.util.debug.logInfo
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import org.koin.core.context.GlobalContext
import org.koin.core.module.Module

/**
 * Manages on-demand installation and initialization of dynamic modules.
 *
 * This helper listens for module install events, manages state,
 * and dynamically binds Koin modules once installed.
 *
 * @param context The context used to create the install manager.
 */
class DynamicModuleHelper(context: Context) {
    private val splitInstallManager = SplitInstallManagerFactory.create(context)

    // Pending installs: sessionIds mapped to their related module.
    private var pendingModules = mutableMapOf<Int, DynamicModule>()

    /**
     * pendingModules is declared above, so the map exists before any listener callback can reach
     * it.
     */
    init {
        registerStateListener()
    }

    companion object {
        private const val TAG = "DynamicModuleHelper"
    }

    /**
     * Installs the specified dynamic module.
     *
     * @param module The dynamic module to install.
     */
    fun installModule(module: DynamicModule) {
        logInfo("installModule: ${module.featureModuleName}", tag = TAG)

        val request = SplitInstallRequest.newBuilder()
            .addModule(module.featureModuleName)
            .build()

        splitInstallManager.startInstall(request)
            .addOnSuccessListener {
                // The session id is known only after startInstall succeeds; state updates for this
                // session that arrive earlier find no entry and are ignored.
                pendingModules[it] = module
                logInfo("start to install... ${module.featureModuleName}", tag = TAG)
            }
            .addOnFailureListener { exception -> onInstallFailed(module, exception) }
    }

    /**
     * Checks if a module is already installed.
     *
     * @param module The module to check.
     * @return True if the module is installed, false otherwise.
     */
    fun isModuleInstalled(module: DynamicModule): Boolean {
        return splitInstallManager.installedModules.contains(module.featureModuleName)
            .also {
                logInfo("isModuleInstalled - ${module.featureModuleName}: $it", tag = TAG)
            }
    }

    /**
     * Loads all already installed modules.
     */
    fun loadInstalledModules() {
        val installedModules = splitInstallManager.installedModules
        logInfo("initAlreadyInstalledDependencies : ${installedModules.joinToString()}", tag = TAG)

        // Installed split names that match no DynamicModule entry are skipped.
        val modulesToInit = installedModules.mapNotNull { installedModuleName ->
            DynamicModule.entries.find { dynamicModule ->
                dynamicModule.featureModuleName == installedModuleName
            }
        }
        bindKoinModules(modulesToInit)
    }

    /**
     * Binds Koin modules for the given dynamic modules.
     *
     * @param modules The list of modules to bind.
     */
    private fun bindKoinModules(modules: List<DynamicModule>) {
        // Modules for which tryOrNull yields null are left out, so the others are still bound.
        val koinModulesToBind =
            modules.mapNotNull { tryOrNull { it.getKoinModule() } }
        logInfo("bindKoinDependencies size: ${koinModulesToBind.size}", tag = TAG)
        GlobalContext.loadKoinModules(koinModulesToBind)
    }

    /**
     * Handles install failure.
     *
     * @param dynamicModule The module that failed to install.
     * @param exception The exception for the failure.
     */
    private fun onInstallFailed(dynamicModule: DynamicModule, exception: Exception) {
        // Only SplitInstallException carries an errorCode.
        if (exception is SplitInstallException) {
            val errorCode = exception.errorCode
            logError("install fail: ${dynamicModule.featureModuleName}, errorCode: $errorCode", tag = TAG, throwable = exception)
        } else {
            logError("install fail: ${dynamicModule.featureModuleName}", tag = TAG, throwable = exception)
        }
    }

    /**
     * Registers the state listener for module install events.
     */
    private fun registerStateListener() {
        splitInstallManager.registerListener { state ->
            onSessionStateChanged(state)
        }
    }

    /**
     * Handles the state change for install sessions.
     *
     * @param state The new install session state.
     */
    private fun onSessionStateChanged(state: SplitInstallSessionState) {
        // Only sessions started through installModule on this instance are handled.
        if (state.sessionId() in pendingModules) {
            val pendingModule = pendingModules[state.sessionId()] ?: return

            when (state.status()) {
                SplitInstallSessionStatus.INSTALLED -> {
                    // The entry is removed only on INSTALLED; every other status, failures
                    // included, is just logged and the entry stays.
                    bindKoinModules(listOf(pendingModule))
                    logInfo("install success: ${state.moduleNames()}", tag = TAG)
                    pendingModules.remove(state.sessionId())
                }
                else -> logInfo("state: ${state.status()}", tag = TAG)
            }
        }
    }

    /** Converts a [DynamicModule] to a [Module]. */
    private fun DynamicModule.getKoinModule(): Module {
        // Needs a no-arg constructor for newInstance and a declared provideKoinModule method;
        // otherwise this throws.
        val moduleClass = Class.forName(moduleFqClassName)
        return moduleClass.getDeclaredMethod(initFunctionName)
            .invoke(moduleClass.newInstance()) as Module
    }
}
