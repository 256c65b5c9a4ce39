/*
 * Holds two fixed int resource ids as static constants, and the private constructor prevents
 * instances.
 */
package com.garviria.renrenex.editor.protocol;

// Raw resource ids.
public final class ResourceIds {
    public final static int firstStringId;
    public final static int secondStringId;

    static {
        firstStringId = 2131952035;
        secondStringId = 2131952825;
    }

    private ResourceIds() {}
}
