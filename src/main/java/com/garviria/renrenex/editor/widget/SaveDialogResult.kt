package com.garviria.renrenex.editor.widget

/**
 * Outcome of asking the user whether to save the collage.
 */
enum class SaveDialogResult {
    /**
     * User's changes is saved
     */
    Saved,

    /**
     * User doesn't want to save his/her changes
     */
    Discard,

    /**
     * User wants to cancel the dialog and continue editing the collage
     */
    Cancel,

    /**
     * User does not need to be asked for saving the collage
     */
    NoNeedToSave,
}
