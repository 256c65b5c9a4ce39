package com.garviria.util.config

/**
 * The device configuration the app's own server serves: the same values as [ConfigValues].
 */
typealias IDeviceConfig = ConfigValues
