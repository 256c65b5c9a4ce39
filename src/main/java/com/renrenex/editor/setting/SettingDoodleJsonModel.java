/*
 * Immutable Gson model for doodle settings, holding a brush size and a color string read from the
 * "size" and "color" JSON keys.
 */
package com.renrenex.editor.setting;

import com.garviria.common.protocol.IGsonable;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SettingDoodleJsonModel implements IGsonable {
    @SerializedName("size")
    private final int size;
    @SerializedName("color")
    private final String color;

    public SettingDoodleJsonModel(int size, String color) {
        // This check rejects null only when code calls the constructor directly; Gson can fill the
        // fields without running it.
        Intrinsics.checkParameterIsNotNull(color, "color");
        this.size = size;
        this.color = color;
    }

    public final String getColor() {
        return color;
    }

    public final int getSize() {
        return size;
    }
}
