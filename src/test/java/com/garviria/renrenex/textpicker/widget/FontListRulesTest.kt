/*
 * Tests the pure rules behind the text picker's font list under Robolectric, so that Android
 * classes such as Typeface.DEFAULT can be used. Small helpers build installed and remote fonts
 * that differ only in name, vip flag and languages. Each test feeds them straight to one rule
 * function and checks the result: the bundle status, the locale filters, tag ordering, lookup by
 * tag, the installed check after a download, and Font equality.
 */
package com.garviria.renrenex.textpicker.widget

import android.app.Application
import android.graphics.Typeface
import com.garviria.renrenex.textpicker.FontListItem
import fonts.BundleStatus
import fonts.Font
import fonts.FontTag
import fonts.FontViewModel
import fonts.FontWithBundleStatus
import fonts.InstalledFontViewModel
import fonts.RemoteFontViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The text picker's font list rules: what a font costs the user, which fonts a locale shows, and
 * how a picked font is found again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FontListRulesTest {

    /**
     * Every argument except name, vip and languages is fixed, so each test varies only those
     * three.
     */
    private fun installed(name: String, vip: Boolean = false, languages: List<String> = emptyList()) =
        InstalledFontViewModel(name, name, "", languages, vip, emptyList(), Typeface.DEFAULT, false)

    private fun remote(name: String, vip: Boolean = false, languages: List<String> = emptyList()) =
        RemoteFontViewModel(name, name, "", languages, vip, emptyList())

    /**
     * Reads only the bundle status that FontWithBundleStatus.create derives from the font and the
     * user's vip state.
     */
    private fun status(font: FontViewModel, isVipUser: Boolean) = FontWithBundleStatus.create(font, isVipUser).bundleStatus

    @Test
    fun subscriptionFontsAreLockedUntilTheUserIsVip() {
        // A vip font needs purchase for a non-vip user whether it is remote or installed. For a
        // vip user the two kinds differ: remote gives VipUnlocked and installed gives VipOnly.
        assertEquals(BundleStatus.PurchaseRequired, status(remote("a", vip = true), isVipUser = false))
        assertEquals(BundleStatus.PurchaseRequired, status(installed("a", vip = true), isVipUser = false))
        assertEquals(BundleStatus.VipUnlocked, status(remote("a", vip = true), isVipUser = true))
        assertEquals(BundleStatus.VipOnly, status(installed("a", vip = true), isVipUser = true))
    }

    @Test
    fun freeFontsAreBuiltInWhenRemoteAndFreeWhenInstalled() {
        // A free font gets a status that depends on its kind, not on the user: remote is BuiltIn
        // and installed is Free.
        assertEquals(BundleStatus.BuiltIn, status(remote("a"), isVipUser = false))
        assertEquals(BundleStatus.Free, status(installed("a"), isVipUser = false))
        assertEquals(BundleStatus.Free, status(installed("a"), isVipUser = true))
    }

    @Test
    fun localeFiltersDropFontsMadeForOtherScripts() {
        val fonts = ToLocalFontItems(
            listOf(
                installed("latin"),
                installed("chinese", languages = listOf("zh")),
                installed("japanese", languages = listOf("ja")),
            ) to false
        )
        // Each filter keeps the input order and drops only the fonts tagged with the excluded
        // languages. The untagged latin font always stays.
        assertEquals(listOf("latin", "japanese"), ExcludeChineseFonts(fonts).map { it.fontViewModel.fontName })
        assertEquals(listOf("latin", "chinese"), ExcludeJapaneseFonts(fonts).map { it.fontViewModel.fontName })
        assertEquals(listOf("latin"), ExcludeChineseAndJapaneseFonts(fonts).map { it.fontViewModel.fontName })
    }

    @Test
    fun theAllTagComesFirstAndHoldsFontsPickedByName() {
        val tags = PrependDefaultTag(listOf(FontTag(3, "Script"), FontTag(4, "Serif")))
        // PrependDefaultTag puts the all tag, id -1, ahead of the given tags and keeps their
        // order.
        assertEquals(listOf(-1L, 3L, 4L), tags.map { it.id })

        val item = ToFontSelection(FontWithBundleStatus.create(installed("a"), false))
        assertEquals(FontTag.ALL, item.tag)
    }

    @Test
    fun fontsOfATagComeFromTheMapAndAMissingTagHasNone() {
        val serif = ToLocalFontItems(listOf<FontViewModel>(installed("s")) to false)
        val byTag = ToFontMap(listOf(PairWithFonts(4)(serif)))
        val selected = FontListItem(FontTag(4, "Serif"), serif[0])
        // The lookup goes by the selected item's tag id, here 4. A tag missing from the map, such
        // as 9 at 620, yields an empty list rather than an error.
        assertEquals(serif, FontsForSelection(selected)(byTag))
        assertEquals(emptyList<FontWithBundleStatus>(), FontsForSelection(FontListItem(FontTag(9, "x"), serif[0]))(byTag))
    }

    @Test
    fun aDownloadedFontMustComeBackInstalled() {
        val picked = FontListItem(FontTag.ALL, FontWithBundleStatus.create(remote("a"), false))
        assertTrue(HasInstalledFont(picked)(listOf(FontWithBundleStatus.create(installed("a"), false))))
        // If the font returned after a download is still remote, HasInstalledFont throws
        // IllegalStateException instead of returning false.
        assertThrows(IllegalStateException::class.java) {
            HasInstalledFont(picked)(listOf(FontWithBundleStatus.create(remote("a"), false)))
        }
    }

    @Test
    fun builtInFontsNeverDownloadAndFontsAreTheSameByProductId() {
        val font = Font("p1", "Font", listOf(1L), "Font", true, "thumb", "https://x/f.ttf", true, listOf("en"))
        val builtIn = font.withBuiltInTypefaceUrl("assets://fonts/f.ttf")
        assertEquals(false, builtIn.needDownload)
        assertEquals(false, builtIn.isBySubscription)
        assertEquals("", builtIn.thumbnailUrl)
        assertEquals("assets://fonts/f.ttf", builtIn.typefaceUrl)
        // The built-in copy differs in four fields yet still equals the original, so those fields
        // do not take part in equality.
        assertEquals(font, builtIn)
    }
}
