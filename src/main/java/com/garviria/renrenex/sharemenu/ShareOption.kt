package com.garviria.renrenex.sharemenu

/**
 * Outputs that publishing use case supports.
 */
enum class ShareOption {
    Video, Gif, VideoToImage, VideoToHdImage, HdImage, Image, AllPages, CurrentPage;

    val typeName: String
        get() = when (this) {
            Video -> "video"
            Gif -> "gif"
            // Several options share a typeName, so a typeName cannot be mapped back to one option.
            Image, VideoToImage -> "image"
            HdImage, VideoToHdImage -> "image_hd"
            AllPages -> "all pages"
            CurrentPage -> "current page"
        }

    /**
     * Gif counts as video. AllPages and CurrentPage are neither video nor image.
     */
    fun isVideo() = when (this) {
        Video, Gif -> true
        else -> false
    }

    fun isImage() = when (this) {
        HdImage, Image, VideoToImage, VideoToHdImage -> true
        else -> false
    }

    companion object {

        /**
         * Picks the output based on
         * [canOutputAsVideo] collage has animation element.
         * [hasMultiPage] if collage has multi pages, should output with all pages image
         */
        fun forFlags(canOutputAsVideo: Boolean, hasMultiPage: Boolean = false): ShareOption {
            // Multi-page takes priority over animation: forFlags(true, true) returns AllPages.
            // This never returns Gif, HdImage or CurrentPage.
            if (hasMultiPage) {
                return AllPages
            }
            return if (canOutputAsVideo) Video else Image
        }
    }
}
