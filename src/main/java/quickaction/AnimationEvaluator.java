package quickaction;

import com.garviria.renrenex.google_beta.R;

/**
 * The popup window animations of a quick action popup, by where it opens from its anchor.
 */
public final class AnimationEvaluator {
    private AnimationEvaluator() {}

    public static final int leftAbove = R.style.QuickAction_Animations_LeftAbove;
    public static final int leftBelow = R.style.QuickAction_Animations_LeftBelow;
    public static final int rightAbove = R.style.QuickAction_Animations_RightAbove;
    public static final int rightBelow = R.style.QuickAction_Animations_RightBelow;
    public static final int centerAbove = R.style.QuickAction_Animations_CenterAbove;
    public static final int centerBelow = R.style.QuickAction_Animations_CenterBelow;
}
