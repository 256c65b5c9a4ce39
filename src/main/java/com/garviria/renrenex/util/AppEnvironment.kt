package com.garviria.renrenex.util

import com.garviria.common.MediaTime
import com.garviria.util.DebugFlags
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Central configuration and environment access for the app.
 *
 * Exposes build and runtime flags.
 * Use AppEnvironment.AppAuthorities, DeviceId, EffectFlags, etc.
 */
object AppEnvironment {

    /**
     * Immutable app configuration.
     *
     * @property debuggable Whether the build is debuggable.
     * @property isInternalRelease Internal release flag.
     * @property applicationId Base application ID for authorities.
     * @property appFlavor Product flavor name.
     */
    data class AppInformation(
        val debuggable: Boolean,
        val isInternalRelease: Boolean,
        val applicationId: String,
        val appFlavor: String
    )

    /**
     * Resolved from ServiceLocator on first access and cached for the process lifetime, so
     * AppInformation must be registered before any flag or authority below is read.
     */
    private val appInformationLazy = lazy { ServiceLocator.get<AppInformation>() }

    private val AppEnvironment.appInformation: AppInformation
        get() = appInformationLazy.value

    /** True when flavor is "google" or "picparty". */
    @JvmStatic
    fun isGoogleOrPicParty(): Boolean {
        // Case-insensitive, so "Google" or "PICPARTY" also match; any other flavor gives false.
        return "google".equals(
            appInformation.appFlavor, ignoreCase = true
        ) || "picparty".equals(
            appInformation.appFlavor, ignoreCase = true
        )
    }

    /**
     * Counts how many times the editor finished loading a collage (kept in ConfigPrefs under
     * pref_editor_open_count).
     */
    @JvmStatic
    fun onEditorOpened() {
        val prefs = ConfigPrefs.getPreferences(AppHolder.appContext)
        prefs.edit().putInt("pref_editor_open_count", prefs.getInt("pref_editor_open_count", 0) + 1).apply()
    }

    /** Content provider authorities and flavor/environment checks. */
    object AppAuthorities {

        /** Current product flavor. */
        @JvmStatic
        fun getAppFlavor(): String = appInformation.appFlavor

        /** Base application ID. */
        @JvmStatic
        fun getApplicationId(): String = appInformation.applicationId

        /** Whether the build is debuggable. */
        @JvmStatic
        fun isDebuggable(): Boolean = appInformation.debuggable

        /** Full FileProvider authority: "$applicationId.file_provider". */
        @JvmStatic
        fun getFileProviderAuthority(): String {
            // For example, an applicationId of "com.example.app" gives
            // "com.example.app.file_provider". This must equal the authority declared for the
            // FileProvider, or its URIs cannot be resolved.
            return appInformation.applicationId + ".file_provider"
        }

        /** True if the build is debuggable or an internal release. */
        @JvmStatic
        fun isDebugOrInternal(): Boolean = isDebuggable() || isInternalRelease()

        /** Internal release flag from [AppInformation]. */
        @JvmStatic
        fun isInternalRelease(): Boolean = appInformation.isInternalRelease

        /** True when target PC authority (pref) indicates staging. */
        @JvmStatic
        fun isStagingTarget(): Boolean {
            // Read from preferences on every call and never cached, so changing the pref takes
            // effect immediately. The default contains no "staging", so an unset pref means false.
            val twoitPcAuthority = ConfigPrefs.getPreferences(
                AppHolder.appContext.applicationContext
            ).getString("pref_target_pc_authority", "app-service.example")
            // getString may return null when null was stored; that case counts as not staging.
            return twoitPcAuthority?.contains("staging") ?: false
        }
    }

    /** Parallelism setting. */
    object ParallelismConfig {
        /** 5 when high parallelism is enabled, otherwise 2. */
        @JvmStatic
        fun getParallelism(): Int {
            // Checked on each call, so toggling the debug flag changes the result for later
            // callers.
            return if (DebugFlags.isHighParallelismEnabled()) 5 else 2
        }
    }

    /** Default size setting. */
    object ConfigDefaults {
        @JvmField
        var defaultSize: Int = 400
    }

    /**
     * Centralized timeout durations.
     */
    object TimeoutDurations {

        /**
         * Short timeout duration (15 seconds).
         */
        val shortDelay: Duration = 15.seconds

        /**
         * Long timeout duration (30 seconds).
         */
        val longDelay: Duration = 30.seconds

        /**
         * Pulse indicator interval (1500ms).
         */
        val pulseInterval: Duration = 1.5.seconds

        /**
         * Session timeout duration (30 seconds).
         */
        val sessionTimeout: Duration = 30.seconds

        /**
         * Prompt display delay (9 seconds).
         */
        val promptDelay: Duration = 9.seconds

        /**
         * Load timeout duration (10 seconds).
         */
        val loadTimeout: Duration = 10.seconds

        /**
         * Startup delay.
         *
         * Uses 0.5 seconds when effectDirectlyShowSkip is true,
         * otherwise 7 seconds.
         */
        val startupDelay: Duration
            get() = if (EffectFlags.isEffectDirectlyShowSkip()) {
                // This is a getter, not a stored value, so the preference is re-read on each
                // access.
                0.5.seconds
            } else {
                7.seconds
            }
    }

    /** Device ID (UUID), generated once and stored in ConfigPrefs. */
    object DeviceId {

        /** Lazy-initialized device UUID; generated once and stored in ConfigPrefs. */
        private val uuidLazy: Lazy<String> = lazy {
            val prefs = ConfigPrefs.getPreferences(AppHolder.appContext)
            // A null default marks an id that was never stored; it is never generated twice once
            // saved.
            var uuid = prefs.getString("pref_device_uuid", null)

            if (uuid == null) {
                // First run - generate new UUID
                uuid = UUID.randomUUID().toString()
                // apply() writes asynchronously. The lazy keeps the value in memory, so this
                // process uses the same id before the write lands.
                prefs.edit().putString("pref_device_uuid", uuid).apply()
            }

            // lazy is synchronized by default, so concurrent first calls still share a single
            // UUID.
            uuid
        }

        fun getDeviceId(): String = uuidLazy.value
    }

    /** Effect button and tooltip behavior flags. */
    object EffectFlags {
        /** Reads the "effect directly show skip" preference. */
        fun isEffectDirectlyShowSkip(): Boolean = ConfigPrefs.getPreferences(AppHolder.appContext)
            .getBoolean("pref_key_effect_directly_show_skip", false)

        /**
         * Delegates on each read, so the value follows the current debug flag.
         */
        val isOptionEnabled: Boolean
            get() = DebugFlags.isEffectOptionEnabled()
    }

    /**
     * Product features with their API names and version information.
     *
     * Features are categorized into two groups:
     * - Flow features (multi-page, subscriptions, VIP items, ...)
     * - Structural features
     *
     * @property param Feature name for API requests.
     * @property sendWithApi Whether this feature is included in [sendableNames].
     * @property currentVersion Current version for this feature (-1 when not given).
     * @property supportingRenreNexAndroidVersion App version that supports this feature.
     */
    enum class ReleaseFeature(
        val param: String,
        private val sendWithApi: Boolean = false,
        private val currentVersion: Int = -1,
        private val supportingRenreNexAndroidVersion: String = ""
    ) {
        // Release flow
        Flow_MultiPage("multipage", sendWithApi = true),
        Flow_Subscription("subscription", sendWithApi = true),
        Flow_VipFont("vip_font", sendWithApi = true),
        Flow_VipTemplate("vip_template", sendWithApi = true),
        Flow_EffectRecipeTemplate("effect_recipe_template", sendWithApi = true),

        // Compatibility
        Flow_CollageFeatureCompatibilityCheck(
            "collage_feature_compatibility_check",
            sendWithApi = true,
            supportingRenreNexAndroidVersion = "6.93"
        ),

        // Structural feature
        Struct_FendaVio("image_effects", currentVersion = 2, supportingRenreNexAndroidVersion = "6.94"),
        /**
         * Struct_ entries leave sendWithApi false, so they never appear in sendableNames.
         */
        Struct_Recipe("recipe", currentVersion = 6, supportingRenreNexAndroidVersion = "6.95"),
        Struct_Placeholder(
            "replace_placeholder",
            currentVersion = 5,
            supportingRenreNexAndroidVersion = "6.95"
        ),
        Struct_Slideshow(
            "slideshow_scrap",
            currentVersion = 1,
            supportingRenreNexAndroidVersion = "6.95"
        ),
        Struct_JalvoRioBorder(
            "paper_tear_border",
            currentVersion = 1,
            supportingRenreNexAndroidVersion = "6.97"
        ),
        Struct_TextureBorder(
            "texture_border",
            currentVersion = 1,
            supportingRenreNexAndroidVersion = "TBD"
        );

        /**
         * Built once, when the enum class is first loaded, in declaration order. This gives
         * "multipage,subscription,vip_font,vip_template,effect_recipe_template,collage_feature_compatibility_check".
         * Changing flags at runtime cannot alter it.
         */
        companion object {
            /**
             * Comma-separated names of the features that have sendWithApi set.
             */
            @JvmStatic
            val sendableNames: String = values()
                .filter { it.sendWithApi }
                .joinToString(",") { it.param }
        }
    }

    /** Configuration for a single video export preset. */
    data class VideoExportConfig(
        val width: Int,
        val bitrate: Int,
    )

    /** Video export presets. */
    object VideoExportPresets {
        /** Available export quality options for video export. */
        val presets = listOf(
            VideoExportConfig(width = 1280, bitrate = 3_000_000),
            VideoExportConfig(width = 720, bitrate = 2_000_000),
            VideoExportConfig(width = 480, bitrate = 1_000_000)
        )

        /** Default duration (5 seconds). */
        val defaultDuration: MediaTime = MediaTime.Second(5)
    }
}
