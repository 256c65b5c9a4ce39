/*
 * Contract for the stored session counter and the remote set-up status.
 */
package accountsetup

interface AccountSetupRepository {
    suspend fun getTotalSessionCount(): Int
    suspend fun incrementSessionCount()
    suspend fun isSetupCompleted(): SetupStatus
}
