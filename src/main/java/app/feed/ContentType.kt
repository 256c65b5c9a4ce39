package app.feed

/**
 * Each typeName is spelled exactly like its constant, e.g. Video has "Video".
 */
enum class ContentType(val typeName: String) {

    /* list Of Stickers */
    StickerBundle("StickerBundle"),

    /* list Of Backgrounds */
    BackgroundBundle("BackgroundBundle"),

    /* list Of Templates */
    TemplateCategory("TemplateCategory"),

    /* single Template */
    Template("Template"),

    CategoryTag("CategoryTag"),

    Article("Article"),

    Video("Video"),

    Vip("Vip"),

}
