package resources;

import com.garviria.renrenex.google_beta.R;

public final class Strings {
    private Strings() {}

    public static final int delete = R.string.delete;
    public static final int duplicate = R.string.duplicate;
    public static final int flip = R.string.flip;
    public static final int lock = R.string.lock;
    public static final int rename = R.string.rename;
    public static final int share = R.string.share;
}
