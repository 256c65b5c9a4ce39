/*
 * Re-exports one drawable resource id as a constant; no instances.
 */
package compat;

import com.garviria.renrenex.google_beta.R;

public final class DrawableResources {
    private DrawableResources() {}

    public static final int getDrawable = R.drawable.get_drawable;
}
