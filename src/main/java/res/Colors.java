/*
 * Holds the template card background colour id.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class Colors {
    private Colors() {}

    public static final int templateCardBackground = R.color.templateCardBackground;
}
