package com.garviria.renrenex.sharemenu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Output options: a multi-page collage goes out as all its pages, an animated one as video,
 * anything else as an image; GIF counts as video and the HD image as an image.
 */
class ShareOptionTest {

    @Test
    fun outputFollowsPagesThenAnimation() {
        assertEquals(ShareOption.AllPages, ShareOption.forFlags(canOutputAsVideo = true, hasMultiPage = true))
        assertEquals(ShareOption.AllPages, ShareOption.forFlags(canOutputAsVideo = false, hasMultiPage = true))
        assertEquals(ShareOption.Video, ShareOption.forFlags(canOutputAsVideo = true))
        assertEquals(ShareOption.Image, ShareOption.forFlags(canOutputAsVideo = false))
    }

    @Test
    fun kindsAndAnalyticsNames() {
        assertTrue(ShareOption.Gif.isVideo())
        assertFalse(ShareOption.Gif.isImage())
        assertTrue(ShareOption.VideoToHdImage.isImage())
        assertFalse(ShareOption.AllPages.isVideo() || ShareOption.AllPages.isImage())
        assertEquals("image_hd", ShareOption.HdImage.typeName)
        assertEquals("image", ShareOption.VideoToImage.typeName)
    }
}
