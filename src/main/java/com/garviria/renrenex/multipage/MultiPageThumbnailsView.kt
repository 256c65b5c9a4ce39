package com.garviria.renrenex.multipage

/**
 * The thumbnail strip as the page presenter sees it: the moves and dismissals it reports back.
 */
interface MultiPageThumbnailsView : ItemTouchHelperAdapter
