/*
 * Immutable Gson model for image settings: a flag for whether a shadow is drawn and a border color
 * string.
 */
package com.renrenex.editor.setting;

import com.garviria.common.protocol.IGsonable;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SettingImageJsonModel implements IGsonable {
    /**
     * JSON keys come from these annotations, so renaming the fields or the constructor parameters
     * does not change what JSON is parsed.
     */
    @SerializedName("has_shadow")
    private final boolean hasShadow;

    @SerializedName("border_color")
    private final String borderColor;

    public SettingImageJsonModel(boolean hasShadow, String border_color) {
        Intrinsics.checkParameterIsNotNull(border_color, "border_color");
        this.hasShadow = hasShadow;
        this.borderColor = border_color;
    }

    public final String getBorderColor() {
        return borderColor;
    }

    public final boolean getHasShadow() {
        return hasShadow;
    }
}
