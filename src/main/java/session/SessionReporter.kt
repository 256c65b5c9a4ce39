/*
 * Contract for reporting a session ID to a named backend, with an enabled check.
 */
package session

interface SessionReporter {

	enum class ReportingBackend {
		CRASHLYTICS,
		PERFORMANCE,
		MATT_SAYS_HI,
	}

	data class SessionDetails(val sessionId: String)

	fun reportSession(sessionDetails: SessionDetails)

	fun isEnabled(): Boolean

	val backend: ReportingBackend
}
