/*
 * Checks two helpers. originalAssetUrl keeps local file paths and content URIs as they are, and
 * gives null for web URLs in any letter case, for null and for blank text. formatMemorySize picks
 * the largest 1024-based unit that keeps the number at one or more.
 */
package com.garviria.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AssetUrlKtTest {

    @Test
    fun onlyLocalAssetsAreUploadedByTheBackup() {
        assertEquals("/storage/emulated/0/DCIM/a.jpg", originalAssetUrl("/storage/emulated/0/DCIM/a.jpg"))
        assertEquals("content://media/external/images/7", originalAssetUrl("content://media/external/images/7"))
        // A web address is expected to give null. The upper-case scheme on the next line shows
        // that the scheme is matched without regard to case.
        assertNull(originalAssetUrl("https://cdn.example.org/a.jpg"))
        assertNull(originalAssetUrl("HTTP://cdn.example.org/a.jpg"))
        assertNull(originalAssetUrl(null))
        assertNull(originalAssetUrl("  "))
    }

    @Test
    fun memorySizesUseTheLargestUnitKeepingOneOrMore() {
        assertEquals("512 B", 512.formatMemorySize())
        // 1536 / 1024 = 1.5, so it prints in kilobytes with one decimal. Values below 1024 stay
        // whole bytes with no decimal.
        assertEquals("1.5 KB", 1536.formatMemorySize())
        assertEquals("3.0 MB", (3 * 1024 * 1024).formatMemorySize())
    }
}
