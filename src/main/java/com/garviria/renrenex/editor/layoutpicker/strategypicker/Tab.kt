package com.garviria.renrenex.editor.layoutpicker.strategypicker

/**
 * Tab in [StrategyPicker]
 */
enum class Tab {
    /**
     * These are the keys of StrategyPicker's picker map. Generator is the default starting tab.
     */
    Generator, Decorator, Settings;
}
