/*
 * Dimension ids for the related category height and the template grid height.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class DimenIds {
    private DimenIds() {}

    public static final int related_category_height = R.dimen.related_category_height;
    public static final int template_grid_height = R.dimen.template_grid_height;
}
