// Stand-in for material-dialogs (0.9.6.0 needs the support library): which button was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
