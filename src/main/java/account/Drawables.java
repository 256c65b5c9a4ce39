/*
 * Two drawable resource ids from R, held as constants in a class that cannot be instantiated.
 */
package account;

import com.garviria.renrenex.google_beta.R;

public final class Drawables {
    private Drawables() {}

    public static final int backIcon = R.drawable.back_icon;
    public static final int rootIcon = R.drawable.root_icon;
}
