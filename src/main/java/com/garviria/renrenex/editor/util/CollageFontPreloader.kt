/*
 * Preloads the fonts that a collage's text scraps use. preloadFonts gets the four services from
 * ServiceLocator and passes them to preloadFontsFor. That function maps each text scrap to a
 * resolved font name with getFontNameFromScrap, looks up each name, keeps the fonts that need a
 * download, and asks the purchase manager whether each is unlocked. The collected list is thrown
 * away, so the call matters only for its side effects and for blocking the caller.
 */
package com.garviria.renrenex.editor.util

import android.annotation.SuppressLint
import com.garviria.renrenex.editor.exception.LoadCollageFailException
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.typeface.source.FontPurchaseManager
import com.garviria.typeface.source.FontRepository
import com.garviria.typeface.source.FontRepository2
import com.garviria.util.debug.recordException
import connectivity.NetworkState
import com.garviria.util.ServiceLocator
import io.reactivex.Observable

class CollageFontPreloader {

    companion object {

        /**
         * Resolves the fonts used by the text scraps of the collage and blocks until the fonts
         * that need a download have been processed. Does nothing when [NetworkState.isConnected] is false.
         */
        @SuppressLint("CheckResult")
        private fun preloadFontsFor(
            collage: Collage, fontRepository: FontRepository,
            fontService: FontPurchaseManager, fontViewModelRepository: FontRepository2,
            phoneStatusRepository: NetworkState
        ) {
            // The connectivity check comes before any scrap is read, so an offline call makes no
            // repository lookups at all.
            if (!phoneStatusRepository.isConnected()) return

            // distinct() runs on the resolved names, so each font is looked up once, even when
            // several scraps share it. A collage with no text scraps emits nothing, and the call
            // returns at once.
            Observable.fromIterable(
                collage.scraps.filterIsInstance<TextScrapModel>().map { scrapModel ->
                    getFontNameFromScrap(scrapModel, fontViewModelRepository)
                }.distinct())
                .flatMapSingle { fontName ->
                    fontRepository.findFont(fontName)
                }
                .filter { font -> font.needDownload }
                .flatMapSingle { font ->
                    fontService.isFontUnlocked(font)
                }
                .toList()
                .doOnError { e ->
                    recordException(LoadCollageFailException("Failed to download fonts while loading collage in editor", e))
                }
                .onErrorReturn { listOf() } // simply return a safe noop
                .blockingGet() // wait until all fonts are processed
        }

        private fun getFontNameFromScrap(
            scrapModel: BaseScrapModel, fontViewModelRepository: FontRepository2
        ): String {
            // The cast holds only because the caller filters the scraps to TextScrapModel first;
            // any other scrap type passed here would throw ClassCastException.
            val fontName =
                (scrapModel as TextScrapModel).textModel.font.fontName
            return fontViewModelRepository.resolveFontName(fontName)
        }

        /**
         * Public entry point: it fetches the dependencies and blocks the calling thread until the
         * pipeline completes or its error is recorded.
         */
        fun preloadFonts(collage: Collage) {
            preloadFontsFor(
                collage,
                ServiceLocator.get(FontRepository::class.java),
                ServiceLocator.get(FontPurchaseManager::class.java),
                ServiceLocator.get(FontRepository2::class.java),
                ServiceLocator.get(NetworkState::class.java)
            )
        }

    }

}
