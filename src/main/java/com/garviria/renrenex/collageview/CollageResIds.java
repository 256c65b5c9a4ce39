/*
 * Gathers dimension resource IDs as constants under the same names; the private constructor keeps
 * the class from being instantiated.
 */
package com.garviria.renrenex.collageview;

import com.garviria.renrenex.google_beta.R;

public final class CollageResIds {
    private CollageResIds() {}

    public static final int contextMenuHintSize = R.dimen.contextMenuHintSize;
    public static final int cornerRadius = R.dimen.cornerRadius;
    public static final int pinSize = R.dimen.pinSize;
    public static final int strokeWidth = R.dimen.strokeWidth;
}
