/*
 * String ids from R.string, kept in snake_case: connection loss error, download, free, installed,
 * vip, a hint and the no-search-results text.
 */
package strings;

import com.garviria.renrenex.google_beta.R;

public final class CtaStrings {
    private CtaStrings() {}

    public static final int connection_loss_error_message = R.string.connection_loss_error_message;
    public static final int download = R.string.download;
    public static final int free = R.string.free;
    public static final int hint = R.string.hint;
    public static final int installed = R.string.installed;
    public static final int no_search_results = R.string.no_search_results;
    public static final int vip = R.string.vip;
}
