/*
 * Sends app logs and error reports to Firebase Crashlytics, optionally echoing them to logcat. The
 * static init wires RxJava and coroutine error handlers to recordException, stamps device custom
 * keys, then creates and installs the logger. At runtime, write turns lines into breadcrumbs, and
 * report attaches metadata as custom keys before recording the exception. Transient and network
 * errors are filtered out at different stages.
 */
package com.garviria.renrenex.util.log

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.debug.DebugMessage
import com.garviria.util.debug.Logger
import com.garviria.util.debug.Logger.Level
import com.garviria.util.debug.MetadataBuilder
import com.garviria.util.debug.MetadataSection
import com.garviria.util.debug.recordException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.uber.rxdogtag.RxDogTag
import io.reactivex.plugins.RxJavaPlugins
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import app.util.CoroutineErrorHandler
import app.util.causeChainHashes
import app.util.tryOrNull

class CrashlyticsLogger() : Logger("RenreNex") {

    companion object {

        /**
         * Compared by enum ordinal in write: a line becomes a breadcrumb only if its level's
         * ordinal is at least DEBUG's, unless a throwable is attached.
         */
        private val minimumLevel = Level.DEBUG

        /**
         * Sets per-device custom keys: the device ID as user ID, the board name, a fixed
         * internal_user false, and the finish-activities developer setting.
         */
        private fun configureCrashlytics(context: Context) {
            FirebaseCrashlytics.getInstance().apply {
                setUserId(AppEnvironment.DeviceId.getDeviceId())
                setCustomKey("board", Build.BOARD)
                setCustomKey("internal_user", false)
                // The setting is read with default 0, so the key is true only when the stored
                // value is exactly 1.
                tryOrNull {
                    val value = Settings.Global.getInt(
                        context.contentResolver,
                        Settings.Global.ALWAYS_FINISH_ACTIVITIES,
                        0
                    )
                    setCustomKey("always_finish_activity", value == 1)
                }
            }
        }

        private fun initDebugLogger(isDebuggable: Boolean) {
            CrashlyticsLogger().also {
                it.install()
                it.setReportEnabled(isDebuggable)
            }
        }

        /**
         * Replaces the shared CoroutineErrorHandler.handler with an element keyed as
         * CoroutineExceptionHandler, so coroutines using it send uncaught exceptions to
         * recordException.
         */
        private fun installCoroutineHandler() {
            CoroutineErrorHandler.handler = (object :
                AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    recordException(exception)
                }
            })
        }

        private fun installRxErrorHandler(isDebuggable: Boolean) {
            // RxDogTag, which adds subscription-site detail to Rx stack traces, is installed only
            // when debuggable; the global Rx error handler is set in every case.
            if (isDebuggable) RxDogTag.install()
            RxJavaPlugins.setErrorHandler { reportRxError(it) }
        }

        private fun reportRxError(error: Throwable) {
            recordException(error)
        }

        fun init(context: Context, isDebuggable: Boolean) {

            // When a logger instance already exists, only its report flag is refreshed and the
            // handler and key setup below is skipped.
            if (Logger.getInstance() != null) {
                Logger.getInstance()?.setReportEnabled(isDebuggable)
                return
            }

            installRxErrorHandler(isDebuggable)

            installCoroutineHandler()

            configureCrashlytics(context)

            initDebugLogger(isDebuggable)
        }

        @JvmStatic
        fun setEnabled(isEnabled: Boolean) {
            Logger.getInstance()?.setLogEnabled(isEnabled)
        }

        @JvmStatic
        fun setDebuggable(isDebuggable: Boolean) {
            Logger.getInstance()?.setReportEnabled(isDebuggable)
        }
    }

    /**
     * Disabled logging or a transient throwable drops the line entirely; network errors still
     * reach logcat but skip the breadcrumb.
     */
    override fun write(msg: String, tag: String, level: Level, throwable: Throwable?) {

        if (!isLogEnabled) return

        // Ignore transient errors.
        if (throwable != null && ErrorFilter.isTransientError(throwable)) return

        var message = msg
        if (throwable != null) {
            // Example: msg "Load failed" with IllegalArgumentException("bad id") becomes "Load
            // failed\nIllegalArgumentException - bad id".
            message += "\n${throwable.javaClass.simpleName} - ${throwable.message}"
        }

        if (isReportEnabled) {
            Log.println(level.toAndroidPriority(), tag, message)
            throwable?.let {
                Log.println(level.toAndroidPriority(), tag, Log.getStackTraceString(it))
            }
        }

        // Ignore network errors for Crashlytics report.
        if (throwable != null && ErrorFilter.isNetworkError(throwable)) return

        // If an exception being reported, append its message in the breadcrumb.
        if (level.ordinal >= minimumLevel.ordinal || throwable != null) {
            val breadcrumbBuilder = DebugMessage(message)
            recordBreadcrumb(breadcrumbBuilder)
        }
    }

    override fun report(e: Throwable, level: Level, metadataBuilder: MetadataBuilder?) {
        if (!isLogEnabled) return

        // Ignore network errors for Crashlytics report.
        if (ErrorFilter.isNetworkError(e)) return

        // Add metadata template if no others are provided.
        val metadataBuilder = metadataBuilder ?: MetadataBuilder()

        // Record message & stackTraceIdentifier.
        val (stackTraceHash, messageHash) = e.causeChainHashes()
        metadataBuilder.addCustom("stack_trace_identifier_message", messageHash.toString())
        metadataBuilder.addCustom("stack_trace_identifier", stackTraceHash.toString())

        // Core logic - logs to report context and record exception.
        reportMetadata(metadataBuilder = metadataBuilder)
        // Each section is written twice: per value as "section-key" keys by reportMetadata, and
        // here as one key holding the formatted list. Both are set before the exception is
        // recorded.
        FirebaseCrashlytics.getInstance().apply {
            for ((key: String, sectionMetadata: MetadataSection) in metadataBuilder.getSections())
                setCustomKey(key, formatMetadata(sectionMetadata))

            recordException(e)
        }
    }

    override fun reportMetadata(metadataBuilder: MetadataBuilder) {
        if (!isLogEnabled) return

        // Values are stored via toString under "section-key", so section "user" with key "id"
        // becomes "user-id".
        for ((sectionKey, sectionMetadata) in metadataBuilder.getSections()) {
            for ((key, metadata) in sectionMetadata.getValues())
                FirebaseCrashlytics.getInstance().setCustomKey(
                    "$sectionKey-$key",
                    metadata.toString()
                )
        }
    }

    fun recordBreadcrumb(configuredBreadcrumbBuilder: DebugMessage) {
        if (!isLogEnabled) return

        FirebaseCrashlytics.getInstance().apply {
            val message = configuredBreadcrumbBuilder.getMessage()
            // Reported breadcrumbs log the bare message; others append their metadata as "[key]
            // value" pairs.
            if (configuredBreadcrumbBuilder.reported) {
                log(message)
            } else {
                val metadata = configuredBreadcrumbBuilder.metadata
                log("$message, metadata: ${formatMetadata(metadata)}")
            }
        }
    }

    /**
     * Example: values a=1 and b=2 give "[a] 1, [b] 2"; an empty section gives an empty string.
     */
    private fun formatMetadata(section: MetadataSection): String =
        section.getValues().entries.map { "[${it.key}] ${it.value}" }.joinToString(", ")

    private fun Level.toAndroidPriority(): Int = when (this) {
        Level.ERROR -> Log.ERROR
        Level.WARNING -> Log.WARN
        Level.INFO -> Log.INFO
        Level.DEBUG -> Log.DEBUG
        Level.VERBOSE -> Log.VERBOSE
    }
}
