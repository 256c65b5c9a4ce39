package slideshow

/** The slideshow scrap, under the name the editor's menus use. */
typealias SlideshowScrapModel = SlideshowScrap
