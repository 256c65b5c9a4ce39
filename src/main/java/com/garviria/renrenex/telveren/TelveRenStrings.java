/*
 * Holds the string resource ids of the backup and login prompts, each with a title, detail and
 * call-to-action, and the resend-email message, which is the same id as
 * Strings.resendEmailMessage.
 */
package com.garviria.renrenex.telveren;

import com.garviria.renrenex.google_beta.R;

public final class TelveRenStrings {
    private TelveRenStrings() {}

    public static final int backupPromptCta = R.string.backupPromptCta;
    public static final int backupPromptDetail = R.string.backupPromptDetail;
    public static final int backupPromptTitle = R.string.backupPromptTitle;
    public static final int loginPromptCta = R.string.loginPromptCta;
    public static final int loginPromptDetail = R.string.loginPromptDetail;
    public static final int loginPromptTitle = R.string.loginPromptTitle;
    public static final int resendEmailMessage = R.string.resendEmailMessage;
}
