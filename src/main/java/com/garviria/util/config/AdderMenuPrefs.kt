/*
 * Wraps SharedPreferences to expose adder-menu flags and a watermark unlock flag. The three
 * debug-gated flags are read once in the constructor and then cached, so their getters do not see
 * later writes. The watermark flag is read from the store on every call and is set through
 * unlockWatermark.
 */
package com.garviria.util.config

import android.content.SharedPreferences
import com.garviria.util.DebugFlags

class AdderMenuPrefs(sharePref: SharedPreferences) {

  companion object {

    private const val PREF_UNFROZEN_ALL = "pref_key_adder_menu_unfrozen_all"

    private const val PREF_DEBUG_PANEL = "pref_key_adder_menu_debug_panel"

    private const val PREF_STRATEGY_PICKER = "pref_key_adder_menu_strategy_picker"

    private const val PREF_WATERMARK_UNLOCK = "pref_watermark_unlock"
  }

  private val prefs: SharedPreferences = sharePref

  // the adder menu flags below are only read when debug mode is on
  private val debugEnabled = DebugFlags . isDebug ()

  /**
   * Evaluated once, at construction; with debug off, && skips the read and the value is false
   * whatever is stored.
   */
  private val unfrozenAll = debugEnabled && readBoolean ( PREF_UNFROZEN_ALL, false )

  private val debugPanel = debugEnabled && readBoolean ( PREF_DEBUG_PANEL, false )

  private val strategyPicker = debugEnabled && readBoolean ( PREF_STRATEGY_PICKER, false )

  fun readBoolean(key: String, default: Boolean): Boolean {
    return prefs.getBoolean(key, default)
  }

  fun getDebugPanel(): Boolean {
    return debugPanel
  }

  fun getUnfrozenAll(): Boolean {
    return unfrozenAll
  }

  fun getStrategyPicker(): Boolean {
    return strategyPicker
  }

  fun getWatermarkUnlock(): Boolean {
    // This flag is not gated by debug mode, so a value written through unlockWatermark is seen on
    // the next call.
    return readBoolean(PREF_WATERMARK_UNLOCK, false)
  }

  fun writeBoolean(key: String, value: Boolean) {
    // apply() does not change the debug flags that existing instances have already cached.
    prefs.edit().putBoolean(key, value).apply()
  }

  fun unlockWatermark() {
    writeBoolean(PREF_WATERMARK_UNLOCK, true)
  }

}
