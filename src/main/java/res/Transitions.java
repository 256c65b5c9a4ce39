/*
 * Animation resource ids for sliding the template page preview down and up, taken from R.anim.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class Transitions {
    private Transitions() {}

    public static final int template_page_preview_slide_down = R.anim.template_page_preview_slide_down;
    public static final int template_page_preview_slide_up = R.anim.template_page_preview_slide_up;
}
