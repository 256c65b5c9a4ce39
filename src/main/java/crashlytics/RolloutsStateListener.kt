/*
 * Converts Remote Config rollout-state changes into RolloutAssignment values. It then replaces the
 * user metadata's rollout state with that list and logs the update.
 */
package crashlytics

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber

import metadata.RolloutAssignment
import metadata.UserMetadata

class RolloutsStateListener(private val userMetadata: UserMetadata) : RolloutsStateSubscriber {
    override fun onRolloutsStateChanged(rolloutsState: RolloutsState) {
        // Each entry's accessors are passed positionally to create, and the list keeps the
        // subscriber's order.
        val rollouts = rolloutsState.rolloutAssignments.map { rollout ->
            RolloutAssignment.create(
                rollout.d(),
                rollout.b(),
                rollout.c(),
                rollout.f(),
                rollout.e(),
            )
        }
        userMetadata.updateRolloutsState(rollouts)
        CrashlyticsLogger.getLogger().log("Updated Crashlytics Rollout State")
    }
}
