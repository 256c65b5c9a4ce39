/*
 * Turns the stored font records into view models by checking, for each font, whether its product
 * is purchased and whether its typeface URL is local. Local fonts get a loaded typeface; all
 * others become remote view models. List streams rebuild every list on each update, loading fonts
 * in parallel on the IO scheduler. Typeface and single-font lookups first map legacy file names
 * through an alias table. Downloading a font and falling back to a cached typeface both trigger a
 * sync of downloaded fonts.
 */
package com.garviria.typeface.source

import android.graphics.Typeface
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.subscribeIoSingle
import fonts.Font
import fonts.FontTag
import fonts.FontViewModel
import fonts.InstalledFontViewModel
import fonts.RemoteFontViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Depends on fontService for purchase state, prices and typeface loading, and on
 * fontPickerRepository for stored fonts, tags and sync.
 */
class FontRepositoryImpl(
    private val fontService: FontPurchaseManager,
    private val fontPickerRepository: FontManager
) : FontRepository2 {

    private fun loadFont(font: Font): Single<FontViewModel> {
        return ensureDownloaded(font).flatMap { font ->
            when {
                // Fonts with a local asset or file URL get their typeface loaded right away
                font.typefaceUrl.matches("^(assets|file)://.+".toRegex()) -> {
                    // A failure to load the typeface fails this Single, and with it any zip that
                    // includes this font.
                    fontService.loadFontTypeface(font)
                        .map {
                            InstalledFontViewModel(
                                font.name,
                                font.fontDisplayName,
                                font.thumbnailUrl,
                                font.languagesPreference,
                                font.isBySubscription,
                                font.tagIds,
                                it,
                                false
                            )
                        }
                }
                else -> {
                    // Remote fonts need no I/O, so the view model is built lazily inside a Single
                    // to match the other branch's type.
                    Single.fromCallable {
                        RemoteFontViewModel(
                            fontName = font.name,
                            fontDisplayName = font.fontDisplayName,
                            thumbnailURL = font.thumbnailUrl,
                            getBySubscription = font.isBySubscription,
                            tagIds = font.tagIds,
                            languagePreferences = font.languagesPreference
                        )
                    }
                }
            }
        }
    }

    /**
     * Emits the font as given unless its product is purchased. In that case resolveLocalFont
     * rewrites the font.
     */
    private fun ensureDownloaded(font: Font): Single<Font> {
        // An empty product id cannot be checked, so the font passes through unchanged after a
        // warning.
        if (font.productId.isEmpty()) {
            logWarning("Product Id should not be empty: $font", tag = LOG_TAG)
            return Single.just(font)
        }

        return fontService.isProductPurchased(font.productId)
            .flatMap { downloaded ->
                if (downloaded) resolveLocalFont(font)
                else Single.just(font)
            }
    }

    // Points the font at its local file; keeps the font unchanged on error
    private fun resolveLocalFont(font: Font): Single<Font> {
        return fontService.getProductPrice(font.productId)
            .map {
                // Copies every field except the fifth argument, which is fixed to false, and the
                // typeface URL, which is replaced.
                Font(
                    font.productId,
                    font.name,
                    font.tagIds,
                    font.fontDisplayName,
                    false,
                    font.thumbnailUrl,
                    "file://$it",
                    font.isBySubscription,
                    font.languagesPreference
                )
            }
            .onErrorReturn { font }
    }

    override fun getTags(): Single<List<FontTag>> {
        return fontPickerRepository.getFontTags()
    }

    override fun removeTag(tagId: Long?) {
        fontPickerRepository.removeTag(tagId)
    }

    /**
     * Each emission of stored fonts is turned into one list of view models. flatMapSingle does not
     * cancel earlier lists still loading, so their results can interleave with newer ones.
     */
    override fun getAllFonts(): Observable<List<FontViewModel>> {
        return fontPickerRepository.getFontUpdates()
            .flatMapSingle(
                {
                    // Every font's load subscribes on the IO scheduler, so zip runs them
                    // concurrently rather than one after another.
                    val subscriberThread = Schedulers.io()

                    // An empty list is answered directly instead of being passed to zip with no
                    // sources, so subscribers still receive an empty list.
                    if (it.isEmpty()) {
                        Single.just(emptyList<FontViewModel>())
                    } else {
                        // The zipper receives an untyped array. filterIsInstance turns it into a
                        // typed list in source order, and one failed font fails the whole list.
                        Single.zip(it.map { font ->
                        loadFont(font)
                            .subscribeOn(subscriberThread)
                    })
                    { controllers -> controllers.filterIsInstance<FontViewModel>() }}
                }
            )
    }

    /**
     * Looks the font up under its resolved alias. If loading the typeface errors, it falls back to
     * the cached typeface and, when that succeeds, triggers a sync of downloaded fonts.
     */
    override fun getTypeface(fontName: String): Single<Typeface> {
        return fontPickerRepository.getFont(resolveFontName(fontName))
            .flatMap { font ->
                fontService.loadFontTypeface(font)
                    .onErrorResumeNext { _: Throwable ->
                        fontService.loadFontTypefaceCached(font)
                            .doOnSuccess { fontPickerRepository.syncDownloadedFonts() }
                    }
            }
    }

    /**
     * Names absent from the table pass through unchanged. For example, "Didot.ttf" becomes
     * "Didot-Bold" and "Didot-Bold" stays as it is.
     */
    override fun resolveFontName(name: String): String {
        return fontAliases[name] ?: name
    }

    override fun getFont(fontName: String): Single<FontViewModel> {
        return fontPickerRepository.getFont(resolveFontName(fontName))
            .flatMap { loadFont(it) }
    }

    /**
     * Same per-emission parallel loading as getAllFonts, applied to the fonts under one tag.
     */
    override fun getFontsByTag(tagId: Long): Observable<List<FontViewModel>> {
        return fontPickerRepository.getFontsByTag(tagId)
            .flatMapSingle(
                {
                    val subscriberThread = Schedulers.io()

                    if (it.isEmpty()) {
                        Single.just(emptyList<FontViewModel>())
                    } else {
                        Single.zip(it.map { font ->
                            loadFont(font)
                                .subscribeOn(subscriberThread)
                        })
                        { controllers -> controllers.filterIsInstance<FontViewModel>() }}
                }
            )
    }

    /**
     * The name is used as given, with no alias resolution. The emitted Boolean is whatever
     * isFontUnlocked reports for the stored font.
     */
    override fun downloadFont(fontViewModel: RemoteFontViewModel): Single<Boolean> {
        return fontPickerRepository.getFont(fontViewModel.fontName)
            .flatMap {
                fontService.isFontUnlocked(it)
            }
            .doOnSuccess {
                // Runs after any successful result, true or false, and before subscribeIoSingle
                // applies its scheduling.
                fontPickerRepository.syncDownloadedFonts()
            }.subscribeIoSingle()
    }

    companion object {
        private const val LOG_TAG = "FontViewModelRepositoryImpl"

        /**
         * Keys are file names or other legacy identifiers, and values are the names under which
         * fontPickerRepository stores fonts. Two keys map to "BebasNeue".
         */
        private val fontAliases = mapOf(
            "LibreBaskerville-Regular.otf" to "Baskerville",
            "MuseoSlab.otf" to "MuseoSlabW01-700",
            "Quicksand-Bold.otf" to "Quicksand-Bold",
            "font_Impact.otf" to "Impact",
            "Roboto-BlackItalic.ttf" to "Roboto-BlackItalic",
            "Oswald-Regular.ttf" to "Oswald-Regular",
            "font_Bebas_Neue.otf" to "BebasNeue",
            "Helvetica.ttf" to "Helvetica",
            "Shrikhand-Regular.ttf" to "Shrikhand-Regular",
            "PlayfairDisplay-BoldItalic.otf" to "PlayfairDisplay-BoldItalic",
            "Didot.ttf" to "Didot-Bold",
            "DenverRegular.ttf" to "DenverRegular",
            "Hudson.otf" to "HudsonNY",
            "font_Frontage.otf" to "Frontage-Outline",
            "font_OstrichSans.otf" to "OstrichSans-Bold",
            "ThirstyRoughRegular.otf" to "ThirstyRoughReg",
            "DawningNewDay.otf" to "DawningofaNewDay",
            "font_Satisfaction.otf" to "Satisfaction",
            "england.otf" to "EnglandHandDB",
            "font_Pacifico.ttf" to "Pacifico-Regular",
            "King-Basil.otf" to "KingBasil-Regular",
            "font_Octin_sports.ttf" to "OctinSportsRg-Regular",
            "LemonMilk.otf" to "LemonMilk",
            "DrunkenSailor.ttf" to "DrunkenSailor",
            "font_Loverboy.ttf" to "Loverboy",
            "Chalkduster.ttf" to "Chalkduster",
            "font_comic_zine_ot.otf" to "ComicZineOT",
            "Artistamp.ttf" to "ArtistampMedium",
            "Barrio-Regular.otf" to "Barrio-Regular",
            "Blackout-Midnight.ttf" to "Blackout-Midnight",
            "AmaticSC-Bold.ttf" to "AmaticSC-Bold",
            "Eds Market.otf" to "EdsMarketNarrowSlant",
            "Bangers.ttf" to "Bangers-Regular",
            "Andale Mono.ttf" to "AndaleMono",
            "font_Impactlable.ttf" to "ImpactLabelReversed",
            "AmericanTypewriter.ttf" to "AmericanTypewriter",
            "font_jp_cheek.ttf" to "CheekFont",
            "font_jp_KodomoRounded.otf" to "KodomoRounded",
            "Bebas-Regular" to "BebasNeue"
        )
    }
}
