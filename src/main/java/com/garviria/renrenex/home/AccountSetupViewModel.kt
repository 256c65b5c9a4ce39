/*
 * On the first onCreate of a saved session, checks whether account setup is incomplete, and if so
 * bumps the stored session count. If the count read before that bump is 0, 5, 10, 15 or 20, it
 * also sends an analytics event carrying the count and emits one Unit on eventFlow so the screen
 * can show the setup dialog.
 */
package com.garviria.renrenex.home

import accountsetup.AccountSetupRepository
import accountsetup.SetupStatus
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.extras.SavedStateProperty
import com.garviria.renrenex.analytics.AnalyticsEvents
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class AccountSetupViewModel(
    state: SavedStateHandle,
    private val accountSetupRepository: AccountSetupRepository,
    private val eventSender: AnalyticsEvents,
) : ViewModel() {

    /**
     * Stored through SavedStateProperty under the key "session_id"; only a null value lets
     * onCreate go on.
     */
    private var sessionId: String? by SavedStateProperty(state, "session_id")

    /**
     * With no replay and no buffer, an emit made while nothing collects is dropped, and the dialog
     * for that session is lost.
     */
    private val events = MutableSharedFlow<Unit>()
    val eventFlow: SharedFlow<Unit> = events.asSharedFlow()

    fun onCreate() {
        // The saved session id keeps this from running again for the same session.
        if (sessionId != null) return
        // Set before launching, so a second onCreate returns early even while the first coroutine
        // is still running.
        sessionId = UUID.randomUUID().toString()

        viewModelScope.launch {
            val setupStatus = accountSetupRepository.isSetupCompleted()
            if (setupStatus == SetupStatus.Incomplete) {
                if (shouldShowSetupDialog()) {
                    val totalSessionCount = accountSetupRepository.getTotalSessionCount()
                    eventSender.showFacebookPopup(totalSessionCount.toString())
                    events.emit(Unit)
                }
                // Runs for every incomplete-setup session, shown or not: counts 0 and 5 show the
                // dialog, 1 to 4 do not.
                accountSetupRepository.incrementSessionCount()
            }
        }
    }

    // The dialog is shown only on these session counts.
    private suspend fun shouldShowSetupDialog(): Boolean {
        val totalSessionCount = accountSetupRepository.getTotalSessionCount()
        // A count of 6 or anything above 20 returns false.
        return listOf(0, 5, 10, 15, 20).contains(totalSessionCount)
    }

    companion object
}
