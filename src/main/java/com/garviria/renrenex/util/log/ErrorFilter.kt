package com.garviria.renrenex.util.log

import io.reactivex.exceptions.UndeliverableException
import app.util.anyCauseMatches
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * The utility to determine errors like [UnknownHostException] is network error,
 * [SocketTimeoutException] or [InterruptedIOException] is transient error.
 */
object ErrorFilter {

    /**
     * A throwable is transient error if it is an [UndeliverableException] or matches any of these conditions:
     * -[CancellationException]
     * -[SocketException]
     * -[InterruptedException]
     * -[InterruptedIOException]
     * -[SocketTimeoutException]
     * -[IllegalStateException] with message "More produced than requested: -1"
     */
    fun isTransientError(throwable: Throwable): Boolean {
        // An outer UndeliverableException counts as transient whatever it wraps.
        return throwable is UndeliverableException ||
                throwable.anyCauseMatches {
                    // The IllegalStateException case matches only this exact message text, so any
                    // other wording is not filtered.
                    it is CancellationException || it is SocketTimeoutException || it is SocketException
                            || it is InterruptedException || it is InterruptedIOException
                            || it is IllegalStateException && it.message == "More produced than requested: -1"
                }
    }

    /**
     * A throwable is network error if it is an [UndeliverableException] or matches any of these conditions:
     * -[CancellationException]
     * -[UnknownHostException]
     * -[SocketException]
     * -[InterruptedException]
     * -[InterruptedIOException]
     * -[SocketTimeoutException]
     * -[IllegalStateException] with message "More produced than requested: -1"
     */
    fun isNetworkError(throwable: Throwable): Boolean {
        // These are the same conditions as isTransientError plus UnknownHostException, so every
        // transient error is also a network error. reportException filters only on this check.
        return throwable is UndeliverableException ||
                throwable.anyCauseMatches {
                    it is UnknownHostException || it is CancellationException
                            || it is SocketTimeoutException || it is SocketException
                            || it is InterruptedException || it is InterruptedIOException
                            || it is IllegalStateException && it.message == "More produced than requested: -1"
                }
    }
}
