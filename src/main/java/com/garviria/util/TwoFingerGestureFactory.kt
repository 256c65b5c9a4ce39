package com.garviria.util

object TwoFingerGestureFactory {
    /**
     * How the running version relates to the one seen at the last launch.
     */
    enum class UpgradeState {
        FirstVersion,
        JustUpdated,
        SameVersion
    }
}
