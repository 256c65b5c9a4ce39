/*
 * Passes built exceptions through CrashlyticsLogger.report and reads the keys it writes into the
 * "custom" section of a MetadataBuilder. It also calls ErrorFilter's classifiers directly.
 * FirebaseApp is initialised before each test, ahead of any CrashlyticsLogger being built.
 * reportedKeys turns a missing section into an empty map, which is how a report that added
 * nothing, such as a filtered network error, shows up.
 */
package com.garviria.renrenex.util.log

import android.app.Application
import app.util.causeChainHashes
import com.garviria.util.debug.Logger
import com.garviria.util.debug.MetadataBuilder
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The report keys CrashlyticsLogger adds (the stack-trace hash that ignores messages, and the one
 * that includes them) and the errors ErrorFilter keeps out of reports.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashlyticsLoggerTest {

    @Before
    fun setUp() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
    }

    /**
     * Every call builds its exception at this same line, so two failures share their stack trace
     * and cause and differ only in their message.
     */
    private fun failure(message: String) = IllegalStateException(message, RuntimeException("cause"))

    private fun reportedKeys(e: Throwable): Map<String, Any?> {
        val metadata = MetadataBuilder()
        CrashlyticsLogger().report(e, Logger.Level.ERROR, metadata)
        // A missing custom section becomes an empty map, so a report that added no keys reads as
        // empty rather than null.
        return metadata.getSections()["custom"]?.getValues().orEmpty()
    }

    @Test
    fun reportKeysTheStackTraceHashWithAndWithoutTheMessage() {
        // Built at the same line, so only their messages differ.
        val (first, second) = listOf("first", "second").map { failure(it) }

        val firstKeys = reportedKeys(first)
        val secondKeys = reportedKeys(second)

        // causeChainHashes gives a pair: the first hash ignores messages and the second includes
        // them. The logger stores both as strings, which is why toString is compared.
        assertEquals(first.causeChainHashes().first.toString(), firstKeys["stack_trace_identifier"])
        assertEquals(first.causeChainHashes().second.toString(), firstKeys["stack_trace_identifier_message"])
        // Same place, other message: one issue, two messages.
        assertEquals(firstKeys["stack_trace_identifier"], secondKeys["stack_trace_identifier"])
        assertNotEquals(firstKeys["stack_trace_identifier_message"], secondKeys["stack_trace_identifier_message"])
    }

    @Test
    fun networkErrorsAreNotReported() {
        val keys = reportedKeys(RuntimeException("load failed", UnknownHostException("no host")))

        // An UnknownHostException in the cause chain makes the report add no custom keys at all.
        assertTrue(keys.isEmpty())
    }

    @Test
    fun errorFilterTellsTransientFromNetworkErrors() {
        val timeout = RuntimeException(SocketTimeoutException())
        val noHost = RuntimeException(UnknownHostException())
        val moreProduced = IllegalStateException("More produced than requested: -1")

        // A timeout counts as both transient and network. An unknown host counts only as network.
        // The "More produced than requested" state error counts only as transient.
        assertTrue(ErrorFilter.isTransientError(timeout))
        assertTrue(ErrorFilter.isNetworkError(timeout))
        assertFalse(ErrorFilter.isTransientError(noHost))
        assertTrue(ErrorFilter.isNetworkError(noHost))
        assertTrue(ErrorFilter.isTransientError(moreProduced))
        assertFalse(ErrorFilter.isNetworkError(IllegalStateException("other")))
    }
}
