/*
 * Drives a font picker: it loads the fonts and the tag list from the repository, joins each font
 * with the user's VIP flag, and keeps the current pick in a relay. start() wires the streams. The
 * full font list feeds fontsSubject, and tags plus fonts choose an initial selection. Each item
 * pushed to selectedFont is routed to a VIP prompt, a direct selection or a download. A download
 * waits until a refreshed font list holds the font as installed before selecting it, and loading
 * and errors go out on their own streams. Every subscription the class makes is tied to the
 * destroy signal that stop() completes.
 */
package com.garviria.renrenex.textpicker.widget

import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.textpicker.FontListItem
import com.garviria.typeface.source.FontRepository2
import com.garviria.util.ActivityHelper
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logError
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.RxUtils.FunctionAdapterI
import com.garviria.util.rxutil.combineLatest
import com.garviria.util.rxutil.combineWithLatest
import com.garviria.util.rxutil.pairWithLatest
import com.garviria.util.rxutil.subscribeIoObservable
import com.garviria.util.rxutil.subscribeIoObserveMainObservable
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.subscribeUntilWithError
import com.garviria.util.rxutil.subscribeUntilWithSuccess
import fonts.FontTag
import fonts.FontViewModel
import fonts.FontWithBundleStatus
import fonts.InstalledFontViewModel
import fonts.RemoteFontViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxrelay2.BehaviorRelay
import java.net.ConnectException
import java.util.concurrent.TimeUnit

class FontPickerPresenter(
    private val fontRepository: FontRepository2,
    private val isVipUser: Observable<Boolean>,
    private val defaultFontName: String,
    val initialFontTagId: Long?,
    private val initialFontName: String
) : EditorMessage {
    /**
     * Completed by stop(); every subscription made in this class ends on it.
     */
    private val destroySignal = CompletableSubject.create()

    /**
     * Holds the current pick. onFontsLoaded sets it only while it is still empty, so the first
     * value decides the initial selection.
     */
    private val selectionSubject = BehaviorRelay.create<FontListItem>()
    /**
     * Carries the first selection only when it is initialFontName; start() uses it to keep that
     * font in the list when a later list lacks it.
     */
    private val optInitialSelection = BehaviorSubject.create<Opt<FontListItem>>()
    /**
     * Holds the latest full font list with VIP status. Only start()'s font stream writes to it.
     */
    private val fontsSubject = BehaviorRelay.create<List<FontWithBundleStatus>>()
    /**
     * True while a download runs; it is set on subscribe and reset in doFinally, so it clears on
     * success, failure and disposal.
     */
    private val loadingSubject = BehaviorRelay.create<Boolean>()
    /**
     * Publishes download failures as ConnectException; a PublishSubject does not replay, so only
     * current subscribers see them.
     */
    private val errorSubject = PublishSubject.create<Throwable>()
    /**
     * The view feeds each tapped item into it; start() routes each one to fontClicks, the
     * selection or a download.
     */
    private val selectedFontSubject = BehaviorRelay.create<FontListItem>()

    /**
     * Emits subscription fonts tapped by a non-VIP user.
     */
    private val clickedFontSubject = PublishSubject.create<FontViewModel>()

    /**
     * Starts with an empty list, so consumers get [ALL] at once, and then ALL plus the repository
     * tags. A failure becomes an empty list, so the stream still ends with [ALL].
     */
    val tags: Observable<List<FontTag>> = fontRepository.getTags().toObservable()
        .startWith(emptyList<FontTag>())
        .onErrorReturn(EmptyTagsOnError)
        .map(PrependDefaultTag)

    /**
     * Maps each tag id to its fonts by fetching every tag on the io scheduler and combining their
     * latest lists, e.g. tags 3 and 7 give {3: fonts of 3, 7: fonts of 7}. With no tags, or when
     * loading the tags fails, it yields an empty map.
     */
    private val fontsByTag: Observable<Map<Long, List<FontWithBundleStatus>>> = fontRepository.getTags().toObservable()
        .map(ExtractTagIds)
        .flatMap { tagIds ->
            (if (tagIds.isEmpty()) Observable.just(emptyList<Pair<Long, List<FontWithBundleStatus>>>())
            else Observable.combineLatest(
                tagIds.map { tagId ->
                    fetchFontsForTag(tagId)
                        .map(PairWithFonts(tagId))
                        .subscribeOn(Schedulers.io())
                },
                FunctionAdapterI(NonNullPairs)
            ))
                .map(ToFontMap)
        }
        .onErrorReturn(EmptyFontMapOnError)
        .subscribeIoObservable()


    companion object {
        private val TAG = FontPickerPresenter::class.simpleName

        // Index 0 is always the prepended ALL tag, so this takes the first real tag, e.g. [ALL, A,
        // B] gives A; with only ALL, or an empty list, it falls back to ALL.
        private fun pickFirstTag(tags: List<FontTag>) = tags.getOrNull(1) ?: FontTag.ALL
    }

    val errors: PublishSubject<Throwable>
        get() = errorSubject

    val selectedFont: BehaviorRelay<FontListItem>
        get() = selectedFontSubject

    val fontClicks: PublishSubject<FontViewModel>
        get() = clickedFontSubject

    /**
     * Reads the app language once on each access. A language containing "zh" hides Japanese fonts,
     * one containing "ja" hides Chinese fonts, and any other hides both.
     */
    val fontsForLanguage: Observable<List<FontWithBundleStatus>>
        get() {
            val lang = ActivityHelper.getLanguage()
            return when {
                lang.contains("zh") -> fontsSubject.hide().map(ExcludeJapaneseFonts)
                lang.contains("ja") -> fontsSubject.hide().map(ExcludeChineseFonts)
                else -> fontsSubject.hide().map(ExcludeChineseAndJapaneseFonts)
            }
        }

    /**
     * The ALL tag uses the language-filtered full list. Any other id fetches that tag's fonts,
     * which become an empty list on error.
     */
    fun getFontsForTag(tagId: Long): Observable<List<FontWithBundleStatus>> {
        return if (tagId == FontTag.ALL.id) fontsForLanguage else fetchFontsForTag(tagId)
    }

    val optInitialSelectionSubject: BehaviorSubject<Opt<FontListItem>>
        get() = optInitialSelection

    val selection: BehaviorRelay<FontListItem>
        get() = selectionSubject

    /**
     * Null until a selection exists; otherwise the tag id of the current pick.
     */
    val selectedTagId: Long?
        get() = if (!selectionSubject.hasValue()) null else selectionSubject.value!!.tag.id

    val loading: BehaviorRelay<Boolean>
        get() = loadingSubject

    /**
     * Keeps the clicked item's tag but swaps in the entry with the same font name from the given
     * list. If no entry matches, the selection is left unchanged.
     */
    private fun selectClickedFont(
        fonts: List<FontWithBundleStatus>,
        clickedFontItem: FontListItem
    ) {
        val fontName = clickedFontItem.font.fontViewModel.fontName

        val newSelection = fonts.find { it.fontViewModel.fontName == fontName } ?: return

        val installed = newSelection.fontViewModel is InstalledFontViewModel
        val newItem = clickedFontItem.copy(font = newSelection)
        selectionSubject.accept(newItem)
    }

    /**
     * Downloads a remote font, waits for a refreshed list that holds it as installed, and then
     * selects it; any other kind of font is ignored.
     */
    private fun downloadFont(fontListItem: FontListItem) {
        val fontViewModel = fontListItem.font.fontViewModel as? RemoteFontViewModel
            ?: return
        // The list shown as the download starts is passed over: the one that the download refreshes
        // may come before the download's answer does.
        val shownFonts = fontsSubject.value

        val downloadFontSingle = fontRepository.downloadFont(fontViewModel)
            .doOnSubscribe { loadingSubject.accept(true) }
            .delay(10, TimeUnit.MILLISECONDS)

        downloadFontSingle
            .flatMap { isSuccessful ->
                if (!isSuccessful) {
                    errorSubject.onNext(ConnectException())
                    Single.just(Unit)
                } else fontsByTag
                    .map(FontsForSelection(fontListItem))

                    .let { fontsByTag ->
                        combineLatest(
                            fontsSubject.skipWhile { it === shownFonts },
                            fontsByTag
                        ).map { (l1, l2) -> ConcatFontLists(l1, l2) }
                    }

                    .filter { HasInstalledFont(fontListItem)(it) }
                    .firstOrError()
                    .doOnSuccess { selectClickedFont(it, fontListItem) }
            }
            .doOnError {
                logError("Error during downloading font: $it", tag = TAG)
                errorSubject.onNext(ConnectException())
            }
            .doFinally { loadingSubject.accept(false) }
            .subscribeUntil(destroySignal)
    }

    /**
     * True only when both items exist, the current pick still equals the initial one, and the list
     * lacks the initial font; start() then adds that font at the front so the list contains it.
     */
    private fun isSelectionChanged(
        fonts: List<FontWithBundleStatus>,
        currentSelectionFont: FontListItem?,
        initialSelectionFont: FontListItem?
    ): Boolean {
        return (currentSelectionFont != null
            && initialSelectionFont != null
            && currentSelectionFont == initialSelectionFont
            && !fonts.contains(initialSelectionFont.font))
    }

    /**
     * Runs on every tags or fonts update but acts only until a selection exists. It tries the
     * loaded list first, then the repository by initialFontName, and if that fails it falls back
     * to the default font under the first real tag.
     */
    private fun onFontsLoaded(
        tags: List<FontTag>,
        fonts: List<FontWithBundleStatus>
    ) {
        if (selectionSubject.hasValue()) return

        findInitialSelection(tags, fonts, initialFontName, initialFontTagId)
            ?.let { selectionSubject.accept(it) }
            ?: run {
                fetchInitialSelection(initialFontName)
                    .doOnError {
                        logDebugWithTag("Cannot find font from downloaded and api: $initialFontName", TAG)
                        selectInitialFontItem(fonts, tags)
                    }
                    .subscribeUntilWithSuccess(destroySignal) { selectionSubject.accept(it) }
            }
    }

    /**
     * Needs defaultFontName to be present in the list, because the !! below throws when it is
     * missing.
     */
    private fun selectInitialFontItem(fonts: List<FontWithBundleStatus>, tags: List<FontTag>) {
        val selectedInitFont = fonts.find { it.fontViewModel.fontName == defaultFontName }
        val selectedInitTag = pickFirstTag(tags)
        FontListItem(
            tag = selectedInitTag,
            font = selectedInitFont!!
        ).let { selectionSubject.accept(it) }
    }

    /**
     * The tag matching initialFontTagId wins, otherwise the first real tag, e.g. [ALL, A] with a
     * null id gives A. The result is null when no font has initialFontName.
     */
    private fun findInitialSelection(
        tags: List<FontTag>,
        fonts: List<FontWithBundleStatus>,
        initialFontName: String,
        initialFontTagId: Long?
    ): FontListItem? {
        val selectedInitTag = tags
            .find { initialFontTagId != null && it.id == initialFontTagId }
            ?: pickFirstTag(tags)

        val selectedInitFont = fonts.find { it.fontViewModel.fontName == initialFontName }

        return selectedInitFont?.let { FontListItem(selectedInitTag, it) }
    }

    /**
     * Fetches the font by name, joins it with the first VIP value, and wraps it under the ALL tag.
     */
    private fun fetchInitialSelection(initialFontName: String): Single<FontListItem> {
        return fontRepository.getFont(initialFontName)
            .zipWith(isVipUser.firstOrError(), CreateFontItem)
            .map(ToFontSelection)
    }

    /**
     * Pairs the tag's font lists with isVipUser and converts them to items; any error becomes an
     * empty list.
     */
    private fun fetchFontsForTag(tagId: Long): Observable<List<FontWithBundleStatus>> {
        return fontRepository.getFontsByTag(tagId)
            .combineWithLatest(isVipUser)
            .map(ToLocalFontItems)
            .onErrorReturn(EmptyFontsOnError)
    }

    // region Functions
    fun setInitialTag(tagId: Long?) {
        fontRepository.removeTag(tagId)
    }

    // endregion

    // region Lifecycle

    override fun start() {
        // The startWith(Opt()) lets font lists pass through withLatestFrom before any initial
        // selection has been emitted.
        fontRepository.getAllFonts()
            .combineWithLatest(isVipUser)
            .map(ToLocalFontItems)
            .withLatestFrom(optInitialSelection.startWith(Opt())) { fonts, optInitialSelection ->
                val initialSelectionFont = optInitialSelection.valueOrNull
                if (isSelectionChanged(fonts, selection.value, initialSelectionFont)) {
                    listOf(initialSelectionFont!!.font) + fonts
                } else fonts
            }
            .subscribeIoObserveMainObservable()
            .subscribeUntilWithError(destroySignal) { fontsSubject.accept(it) }

        // Looks only at the first selection and stores it when it is the initial font, so later
        // font lists can keep it.
        selectionSubject.firstOrError().subscribeUntilWithSuccess(destroySignal) {
            if (it.font.fontViewModel.fontName == initialFontName) {
                optInitialSelection.onNext(Opt(it))
            }
        }

        // Calls onFontsLoaded on each tags or fonts update; it stops acting once a selection
        // exists.
        tags
            .combineWithLatest(fontsSubject)
            .subscribeUntilWithError(destroySignal) { (tags, fonts) ->
                onFontsLoaded(tags, fonts)
            }

        // Routes each tapped item, together with the VIP flag. Subscription fonts for non-VIP
        // users go to fontClicks, installed fonts become the selection, and remote fonts start a
        // download.
        selectedFontSubject.pairWithLatest(isVipUser)
            .subscribeUntilWithError(destroySignal) { (fontListItem, isVipUser) ->
                val viewModel = fontListItem.font.fontViewModel

                if (viewModel.isBySubscription() && !isVipUser) {
                    clickedFontSubject.onNext(viewModel)
                } else if (viewModel is InstalledFontViewModel) {
                    // A BehaviorRelay re-emits equal values, so this check keeps selection
                    // subscribers from getting the same item twice.
                    if (selection.value != fontListItem) {
                        selection.accept(fontListItem)
                    }
                } else if (viewModel is RemoteFontViewModel) {
                    downloadFont(fontListItem)
                }
            }
    }

    override fun stop() {
        destroySignal.onComplete()
    }
    // endregion
}
