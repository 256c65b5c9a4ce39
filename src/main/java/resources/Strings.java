/*
 * String ids for delete, duplicate, flip, lock, rename and share, and two error texts, from
 * R.string.
 */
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
    /**
     * noNetwork and unknownError point to R.string entries with other names.
     */
    public static final int noNetwork = R.string.error_no_internet;
    public static final int unknownError = R.string.dialog_replace_photo_error_body;
}
