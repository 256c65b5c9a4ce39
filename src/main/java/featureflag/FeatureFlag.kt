package featureflag

import com.garviria.util.android.AppHolder

/**
 * Switches of the editor that no remote experiment drives.
 */
object FeatureFlag {

    /**
     * The editor lays its pickers out side by side on a tablet: a shortest side of 600dp or more.
     */
    fun isTabletLayoutEnabled(): Boolean = AppHolder.displayInfo.isTablet
}
