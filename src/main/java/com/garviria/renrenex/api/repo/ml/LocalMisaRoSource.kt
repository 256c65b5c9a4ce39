/*
 * Stores a list of MisaRoEffect as one JSON string in a shared preferences file and reads it back.
 * The savedEffects property is delegated to SharedPreferenceProperty under KEY_EFFECTS, and the
 * preferences getter supplies the file named PREF_NAME. getEffects parses the saved string, or the
 * bundled DEFAULT_EFFECTS when nothing has been saved yet. updateSavedEffects replaces the whole
 * list. Both switch to Dispatchers.IO for the preference access and JSON work.
 */
package com.garviria.renrenex.api.repo.ml

import android.content.Context
import android.content.SharedPreferences
import app.extras.PreferencesProvider
import app.extras.SharedPreferenceProperty
import app.misaro.MisaRoEffect
import com.garviria.util.config.ConfigPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * local source of [MisaRoEffect]
 */
class LocalMisaRoSource(private val context: Context, private val gson: Gson) :
    PreferencesProvider {
    // store list of misaRoEffect, format is list of serialized misaRoEffect
    private var savedEffects: String by SharedPreferenceProperty(
        KEY_EFFECTS, ""
    )

    /**
     * Looked up through ConfigPrefs on every access; nothing is cached in this class.
     */
    override val preferences: SharedPreferences
        get() = ConfigPrefs.getSharedPref(context, PREF_NAME)

    suspend fun getEffects(): List<MisaRoEffect> = withContext(Dispatchers.IO) {
        // An empty string is the delegate's default, meaning nothing was saved, so the bundled
        // defaults are parsed instead. A null result from Gson becomes an empty list. Malformed
        // JSON is not caught here and makes Gson throw.
        return@withContext if (savedEffects.isEmpty()) gson.fromJson(
            DEFAULT_EFFECTS,
            object : TypeToken<List<MisaRoEffect>>() {}.type
        ) ?: listOf()
        else gson.fromJson(
            savedEffects,
            object : TypeToken<List<MisaRoEffect>>() {}.type
        ) ?: listOf()
    }


    /**
     * update saved effect info
     */
    suspend fun updateSavedEffects(effects: List<MisaRoEffect>) {
        withContext(Dispatchers.IO) {
            // Overwrites the previous list entirely. Saving an empty list stores "[]", which is
            // not empty, so later reads return an empty list rather than the defaults.
            savedEffects = gson.toJson(effects)
        }
    }

    companion object {
        /**
         * Name of the preferences file that holds the saved effects.
         */
        private const val PREF_NAME = "pref_style_transfer"
        const val KEY_EFFECTS = "key_effects"

        /**
         * default effects to show when no effects are saved
         */
        private const val DEFAULT_EFFECTS = """
    [
        {
            "id": 1,
            "effect_name": "watercolor",
            "display_name": "Watercolor",
            "thumbnail_url": "https://cdn.styles.example/skgwio0mjnyjcltbi40bknvu4rcb",
            "get_by_subscription": false
        },
        {
            "id": 3,
            "effect_name": "color_pencil",
            "display_name": "Colored Pencil",
            "thumbnail_url": "https://cdn.styles.example/2vvpg9gohydbpz3ou0o236xzod1h",
            "get_by_subscription": true
        },
        {
            "id": 4,
            "effect_name": "celebration",
            "display_name": "Dazzle",
            "thumbnail_url": "https://cdn.styles.example/eibmcoqp27wazpuxplhf1eo3xb06",
            "get_by_subscription": true
        },
        {
            "id": 5,
            "effect_name": "cartoon",
            "display_name": "Cartoon",
            "thumbnail_url": "https://cdn.styles.example/41i7i4zbbppkepzxwxit0mehb8en",
            "get_by_subscription": true
        },
        {
            "id": 6,
            "effect_name": "posterize",
            "display_name": "Digital Paint",
            "thumbnail_url": "https://cdn.styles.example/k8alxbvlrvf3988giemxppmxclw2",
            "get_by_subscription": true
        },
        {
            "id": 7,
            "effect_name": "white_christmas",
            "display_name": "Snowscape",
            "thumbnail_url": "https://cdn.styles.example/91tadiyah1dfuxyw06s4dn8rg3h9",
            "get_by_subscription": true
        },
        {
            "id": 2,
            "effect_name": "christmas",
            "display_name": "Holiday Spirit",
            "thumbnail_url": "https://cdn.styles.example/9h05rs2y3xuvi5p9ft6ad8xuq11p",
            "get_by_subscription": false
        }
    ]"""
    }
}
