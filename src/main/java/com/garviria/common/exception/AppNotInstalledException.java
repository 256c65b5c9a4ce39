package com.garviria.common.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppNotInstalledException extends Exception {
    public AppNotInstalledException() {
        this(null, 1, null);
    }

    public AppNotInstalledException(String packageName) {
    }

    // Uses the default (null) package name when bit 0 of mask is set.
    public AppNotInstalledException(String packageName, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : packageName);
    }
}
