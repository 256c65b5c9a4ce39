/*
 * Holds the view ids of the layer adjustment panel as public int constants, each copied from the
 * generated resource id of the same name, so callers can read them through this class.
 */
package com.garviria.renrenex.editor.layeradjustment;

import com.garviria.renrenex.google_beta.R;

public final class LayerAdjustmentIds {
    /**
     * The private constructor keeps the class a holder of constants that is never instanced.
     */
    private LayerAdjustmentIds() {}

    public static final int accessoryView = R.id.accessoryView;
    public static final int card = R.id.card;
    public static final int cardView = R.id.cardView;
    public static final int header = R.id.header;
    public static final int highlightIndicator = R.id.highlightIndicator;
    public static final int leading = R.id.leading;
    public static final int list = R.id.list;
    public static final int scrapLayerTag = R.id.scrapLayerTag;
    public static final int scrapLayerView = R.id.scrapLayerView;
    public static final int stickerAction = R.id.stickerAction;
    public static final int stickerContainer = R.id.stickerContainer;
    public static final int thumbnail = R.id.thumbnail;
    public static final int title = R.id.title;
    public static final int trailing = R.id.trailing;
}
