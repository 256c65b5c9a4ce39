/*
 * Enables or disables a component of the calling app at runtime through the PackageManager and
 * logs the outcome. The private constructor leaves the static method as the only entry point.
 */
package app.work.runner;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Logger;

public class PackageManagerHelper {

    @NonNull
    private static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");

    private PackageManagerHelper() {
    }

    /**
     * The component is named by the class's name within the context's package. DONT_KILL_APP
     * applies the change without stopping the running app. Any exception is caught and only
     * logged, so callers get no sign of failure.
     */
    public static void setComponentEnabled(@NonNull Context context, @NonNull Class<?> clazz, boolean enabled) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, clazz.getName());
            int newState = enabled
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
            Logger.get().debug(TAG, clazz.getName() + " " + (enabled ? "enabled" : "disabled"));
        } catch (Exception exception) {
            Logger.get().error(TAG,
                    clazz.getName() + "could not be " + (enabled ? "enabled" : "disabled"),
                    exception);
        }
    }
}
