/*
 * Registers editor settings, text scrap creation and app configuration in Koin.
 */
package com.garviria.renrenex.di

import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.lib.config.DefaultConfig
import com.garviria.renrenex.lib.config.DeviceConfigRepository
import com.garviria.util.config.ConfigManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import app.text.TextScrapFactory

internal val ModelSettingsModule = module {
    single {
        // Declared as single, so the collage settings are created from collage_settings.json once
        // and shared.
        CollageModelSettings.create(androidContext(), "collage_settings.json")
    }

    // Declared as factory, so each lookup builds a new TextScrapFactory.
    factory {
        TextScrapFactory(get())
    }

    single { ConfigManager(androidContext(), DeviceConfigRepository(), DefaultConfig()) }
}
