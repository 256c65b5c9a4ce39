/*
 * Immutable Gson model for text styling: a font name, text and background color strings, and an
 * outline color paired with a flag that says whether the outline is on.
 */
package com.renrenex.editor.setting;

import com.garviria.common.protocol.IGsonable;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SettingTextJsonModel implements IGsonable {
    @SerializedName("font")
    private final String font;

    @SerializedName("outline_color")
    private final String outlineColor;

    /**
     * The outline color is kept even when this flag is false, so readers should check the flag
     * before drawing an outline.
     */
    @SerializedName("outline_enabled")
    private final boolean outlineEnabled;

    @SerializedName("color")
    private final String color;

    @SerializedName("background_color")
    private final String backgroundColor;

    /**
     * Parameter order is font, outline color, outline flag, text color, then background color; the
     * color strings around the flag share a type and can be swapped without any compile error.
     */
    public SettingTextJsonModel(String font, String outline_color, boolean outlineEnabled, String color, String background_color) {
        Intrinsics.checkParameterIsNotNull(font, "font");
        Intrinsics.checkParameterIsNotNull(outline_color, "outline_color");
        Intrinsics.checkParameterIsNotNull(color, "color");
        Intrinsics.checkParameterIsNotNull(background_color, "background_color");
        this.font = font;
        this.outlineColor = outline_color;
        this.outlineEnabled = outlineEnabled;
        this.color = color;
        this.backgroundColor = background_color;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final String getColor() {
        return this.color;
    }

    public final String getFont() {
        return this.font;
    }

    public final String getOutlineColor() {
        return this.outlineColor;
    }

    public final boolean isOutlineEnabled() {
        return this.outlineEnabled;
    }
}
