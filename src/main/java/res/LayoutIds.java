/*
 * Collects layout resource ids for lists, cards, pagers, tabs, search and form screens as int
 * constants, each pointing at one R.layout entry. Field names are either camelCase or the
 * resource's own snake_case name, so a field name does not always spell its layout file name
 * literally.
 */
package res;

import com.garviria.renrenex.google_beta.R;

public final class LayoutIds {
    /**
     * The private constructor leaves only the static ids, with no instances.
     */
    private LayoutIds() {}

    public static final int canvasSizeItem = R.layout.canvas_size_item;
    /**
     * cardList and card_list_layout are two different layouts: card_list and card_list_layout.
     */
    public static final int cardList = R.layout.card_list;
    public static final int card_list_layout = R.layout.card_list_layout;
    public static final int detailPage = R.layout.detail_page;
    public static final int dynamicImageItem = R.layout.dynamic_image_item;
    /**
     * elasticList points at elastic_list, and elastic_layout points at elastic_layout. These are
     * two separate resources.
     */
    public static final int elasticList = R.layout.elastic_list;
    public static final int elastic_layout = R.layout.elastic_layout;
    public static final int formScreen = R.layout.form_screen;
    public static final int guided_list_layout = R.layout.guided_list_layout;
    /**
     * imageCard, imageCardItem and imageCards are three separate layouts.
     */
    public static final int imageCard = R.layout.image_card;
    public static final int imageCardItem = R.layout.image_card_item;
    public static final int imageCards = R.layout.image_cards;
    public static final int item_clickable_bundle = R.layout.item_clickable_bundle;
    public static final int item_sticker_bundle = R.layout.item_sticker_bundle;
    public static final int previewPager = R.layout.preview_pager;
    public static final int progress_list_layout = R.layout.progress_list_layout;
    public static final int recyclerPanel = R.layout.recycler_panel;
    public static final int searchTermItem = R.layout.search_term_item;
    public static final int simpleText = R.layout.simple_text;
    public static final int tab_host_layout = R.layout.tab_host_layout;
    public static final int tab_pager_layout = R.layout.tab_pager_layout;
    public static final int tab_toolbar_layout = R.layout.tab_toolbar_layout;
    public static final int tabbedPager = R.layout.tabbed_pager;
    public static final int contentList = R.layout.content_list;
    public static final int listScreen = R.layout.list_screen;
    public static final int shadowButtonPanel = R.layout.shadow_button_panel;
    public static final int templateSearch = R.layout.template_search;
}
