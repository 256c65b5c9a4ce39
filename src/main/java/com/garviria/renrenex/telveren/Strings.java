/*
 * Maps the backup confirmation's title, message and positive-button text, plus the resend-email
 * message, to their string resource ids.
 */
package com.garviria.renrenex.telveren;

import com.garviria.renrenex.google_beta.R;

public final class Strings {
    private Strings() {}

    public static final int backupConfirmMessage = R.string.backupConfirmMessage;
    public static final int backupConfirmPositive = R.string.backupConfirmPositive;
    public static final int backupConfirmTitle = R.string.backupConfirmTitle;
    public static final int resendEmailMessage = R.string.resendEmailMessage;
}
