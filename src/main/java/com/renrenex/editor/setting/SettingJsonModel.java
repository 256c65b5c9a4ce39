/*
 * Top-level Gson model for editor settings that groups a default background string, a square flag
 * and nested text, image and doodle models, each decoded from its own JSON object. Callers reach
 * the nested settings through the getters, and nothing changes after construction.
 */
package com.renrenex.editor.setting;

import com.garviria.common.protocol.IGsonable;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SettingJsonModel implements IGsonable {
    @SerializedName("default_background")
    private final String defaultBackground;
    /**
     * Unlike the other snake_case keys, this key is camel case, so the JSON must spell it exactly
     * as "isSquare".
     */
    @SerializedName("isSquare")
    private final boolean isSquare;
    @SerializedName("text")
    private final SettingTextJsonModel text;
    @SerializedName("image")
    private final SettingImageJsonModel image;
    @SerializedName("doodle")
    private final SettingDoodleJsonModel doodle;

    public SettingJsonModel(String default_background, boolean isSquare, SettingTextJsonModel text,
                            SettingImageJsonModel image, SettingDoodleJsonModel doodle) {
        // These checks reject nulls only on direct construction; a missing key in parsed JSON can
        // still leave a field null.
        Intrinsics.checkParameterIsNotNull(default_background, "default_background");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(doodle, "doodle");
        this.defaultBackground = default_background;
        this.isSquare = isSquare;
        this.text = text;
        this.image = image;
        this.doodle = doodle;
    }

    public final String getDefaultBackground() {
        return this.defaultBackground;
    }

    public final SettingDoodleJsonModel getDoodle() {
        return this.doodle;
    }

    public final SettingImageJsonModel getImage() {
        return this.image;
    }

    public final SettingTextJsonModel getText() {
        return this.text;
    }

    public final boolean isSquare() {
        return this.isSquare;
    }
}
