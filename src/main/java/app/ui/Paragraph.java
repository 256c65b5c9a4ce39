/*
 * Extends Widget with an alignment and a wrapping flag, both set and read through plain accessors
 * without validation.
 */
package app.ui;

import widget.Widget;

public class Paragraph extends Widget {

    public enum Alignment {LEFT, CENTER, RIGHT}

    private boolean wrapping;
    /**
     * Stays null until setAlignment is called, while wrapping starts false.
     */
    private Alignment alignment;

    public Alignment getAlignment() {
        return alignment;
    }

    public boolean isWrapping() {
        return wrapping;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
    }
}
