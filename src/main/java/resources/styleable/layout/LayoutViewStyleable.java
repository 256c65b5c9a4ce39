/*
 * Styleable of CollageLayoutView under short names: attrs is the array for obtainStyledAttributes,
 * and the other fields are the indices of backgroundColor, dimension, primaryColor and
 * secondaryColor in the result.
 */
package resources.styleable.layout;

import com.garviria.renrenex.google_beta.R;

public final class LayoutViewStyleable {
    private LayoutViewStyleable() {}

    public static final int[] attrs = R.styleable.CollageLayoutView;
    public static final int backgroundColor = R.styleable.CollageLayoutView_backgroundColor;
    public static final int dimension = R.styleable.CollageLayoutView_dimension;
    public static final int primaryColor = R.styleable.CollageLayoutView_primaryColor;
    public static final int secondaryColor = R.styleable.CollageLayoutView_secondaryColor;
}
