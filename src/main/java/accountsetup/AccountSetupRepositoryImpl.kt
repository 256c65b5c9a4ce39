/*
 * Implements the account set-up repository with a session counter kept in private shared
 * preferences and a set-up flag fetched through a Retrofit service, where any failure of that
 * fetch becomes SetupStatus.Unknown.
 */
package accountsetup

import android.content.Context
import android.content.SharedPreferences
import app.extras.PreferencesProvider
import kotlinx.coroutines.rx2.await
import app.network2.AccountSetupApi
import retrofit2.Retrofit

class AccountSetupRepositoryImpl(context: Context, retrofit: Retrofit) : AccountSetupRepository, PreferencesProvider {
    private val api = retrofit.create(AccountSetupApi::class.java)

    companion object {
        private const val PREFS_NAME = "account_setup"
        private const val PREFS_KEY_TOTAL_SESSION_COUNT = "pref_key_total_session_count"
    }

    override val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override suspend fun getTotalSessionCount(): Int {
        return preferences.getInt(PREFS_KEY_TOTAL_SESSION_COUNT, 0)
    }

    override suspend fun incrementSessionCount() {
        // The count never reaches Integer.MAX_VALUE: from a stored 2147483646 the sum equals it,
        // nothing is written, and the count stays at 2147483646 on every later call.
        val newCount = preferences.getInt(PREFS_KEY_TOTAL_SESSION_COUNT, 0) + 1
        // Stop counting once the maximum would be reached.
        if (newCount != Integer.MAX_VALUE) {
            // apply() updates the in-memory value at once and writes it to disk in the background.
            preferences.edit().putInt(PREFS_KEY_TOTAL_SESSION_COUNT, newCount).apply()
        }
    }

    /**
     * Any throwable from the request or from reading the response yields Unknown instead of
     * propagating to the caller.
     */
    override suspend fun isSetupCompleted(): SetupStatus {
        return try {
            val response = api.fetchSetupCompleted().await()
            if (response.completed) SetupStatus.Complete else SetupStatus.Incomplete
        } catch (e: Throwable) {
            SetupStatus.Unknown
        }
    }
}
