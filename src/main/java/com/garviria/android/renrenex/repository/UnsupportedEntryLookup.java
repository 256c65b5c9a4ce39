/*
 * A shared no-argument function whose invoke and fail both throw IllegalArgumentException.
 * getLastExportPath calls fail when the query returns no cursor or no row.
 */
package com.garviria.android.renrenex.repository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UnsupportedEntryLookup extends Lambda implements Function0<Void> {
    public static final UnsupportedEntryLookup INSTANCE = new UnsupportedEntryLookup();

    // region Constructor
    UnsupportedEntryLookup() {
        super(0);
    }
    // endregion

    @Override
    public Void invoke() {
        return fail();
    }

    public final Void fail() {
        throw new IllegalArgumentException("cannot get entry by collage id");
    }

}
