/*
 * Holds a background picker's state as Rx relays and subjects that a view observes and feeds.
 * start() takes the first bundle list to choose and load an initial bundle. It then keeps watching
 * bundles together with picked backgrounds, switching to a downloaded bundle that matches a pick
 * and loading its items. Loaded items go through setBackgroundItems, which publishes them and
 * selects any waiting pick by file name. stop() completes the single signal that every
 * subscription here is tied to.
 */
package com.garviria.renrenex.editor.pickers

import android.graphics.Color
import background.BackgroundBundle
import background.BackgroundPickerItem
import background.getBundleName
import ui.color.ArgbColor
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.renrenex.model.collage.Background
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.subscribeOnceUntil
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import com.jakewharton.rxrelay2.BehaviorRelay
import app.tools.BundleRepository

class BackgroundPicker(
    private val backgroundSource: BundleRepository,
    private val selectedBackground: Background,
    private val startBundleId: String?
) : EditorMessage {
    /**
     * Flipped on the first item load, so the editor's current background is pushed as the selected
     * item only once.
     */
    private var initialized = false
    private val backgroundItemsSubject = BehaviorRelay.create<List<BackgroundPickerItem>>()
    /**
     * Holds a background URL, not a bundle id. It waits until an item list with a file of the same
     * name arrives and is cleared only on such a match.
     */
    private var pendingBundleId: String? = null

    // colors
    val colorSubject = BehaviorRelay.createDefault(ArgbColor(Color.WHITE))
    val selectedItemSubject = BehaviorRelay.create<BackgroundPickerItem>()
    /**
     * Re-emits whenever either the item list or the color changes. For the starter color bundle
     * (the first item's bundle id, matched ignoring case), a new color item built from the current
     * color goes in at index 0, so that thumbnail follows pickColor. share() lets all observers
     * use one combineLatest.
     */
    val backgroundItems: Observable<List<BackgroundPickerItem>> =
        Observables.combineLatest(backgroundItemsSubject, colorSubject)
            .map { (items, color) ->
                var itemList = items
                if (items.first().bundleId.equals(STARTER_COLOR_BUNDLE_ID, ignoreCase = true)) {
                    // Copies the list, so the list held in backgroundItemsSubject is left
                    // unchanged.
                    itemList = items.toMutableList()
                    itemList.add(0, BackgroundPickerItem.fromColor(Color.argb(color.alpha, color.red, color.green, color.blue)))
                }
                itemList
            }.share()

    val bundleIdSubject = BehaviorRelay.create<String>()
    val bundleSubject = BehaviorRelay.create<BackgroundBundle>()
    val loadingSubject = BehaviorRelay.createDefault(false)
    val bundleListSubject = BehaviorRelay.create<List<BackgroundBundle>>()
    val backToBundlesSubject = PublishSubject.create<Unit>()
    val backToStartSubject = PublishSubject.create<Unit>()
    val showBundlesSubject = PublishSubject.create<Unit>()
    val showColorsSubject = PublishSubject.create<Unit>()
    val refreshSubject = PublishSubject.create<Any>()
    val pickedBackgroundSubject = PublishSubject.create<SelectedBackground>()

    val doneSubject = SingleSubject.create<Unit>()

    /** Whether the thumbnails show the VIP lock. */
    val vipLockSubject = BehaviorRelay.createDefault(false)
    /** Taps on a locked thumbnail, and the first tap into a locked bundle. */
    val thumbnailClicks = PublishSubject.create<Unit>()
    val firstClicks = PublishSubject.create<Unit>()

    private val disposables = CompletableSubject.create()

    override fun start() {
        // collect bundle list from data source
        backgroundSource.observeBundles().firstElement().subscribeOnceUntil(disposables) { bundleList ->
            bundleListSubject.accept(bundleList)
            if (bundleList.isNotEmpty()) {
                selectInitialBundle(bundleList, selectedBackground, startBundleId)
            }
        }
        // Seeds the combine with an empty pick so the bundle list is forwarded as soon as bundles
        // emit. The empty bundleId then skips the selection branch.
        val backgroundPickerEmit = pickedBackgroundSubject.startWith(SelectedBackground("", ""))
        Observables.combineLatest(backgroundSource.observeBundles(), backgroundPickerEmit)
            .subscribeUntil(disposables) { (bundleList, selectedBackground) ->
                bundleListSubject.accept(bundleList)
                // find if target bundle id is existed in bundle list
                if (bundleList.isNotEmpty() && selectedBackground.bundleId.isNotEmpty()) {
                    // Matches by substring, so a picked id that is part of a longer bundle id also
                    // selects that bundle; the first match in list order wins.
                    val bundle =
                        bundleList.firstOrNull { it.bundleId.contains(selectedBackground.bundleId) }
                    //select bundle if it is downloaded
                    if (bundle != null) {
                        // A bundle that is not downloaded is left alone here; only the bundle list
                        // is forwarded.
                        if (bundle.isDownloaded) {
                            bundleIdSubject.accept(bundle.bundleId)
                            // Remembered so that selectPendingItem can select the picked
                            // background once this bundle's items load.
                            pendingBundleId = selectedBackground.url
                            loadBackgroundItems(bundle.bundleId)
                        }
                    }
                }
            }
    }

    /**
     * Falls back to the first bundle in the list whenever the wanted bundle is missing or not
     * downloaded. Only an explicit startBundleId for a bundle that is not downloaded also
     * publishes that bundle through bundleSubject. For example, with startBundleId null and a URL
     * whose bundle name matches a downloaded bundle, that bundle is loaded.
     */
    private fun selectInitialBundle(
        bundleList: List<BackgroundBundle>,
        selectedBackground: Background,
        startBundleId: String?,
    ) {
        // find bundle id from selected background if startBundleId is not provided
        val id = startBundleId ?: getBundleName(selectedBackground.url)
        val selectedBundle = bundleList.firstOrNull { it.bundleId == id }
        when {
            // can't find target bundle from start bundle id or selected background url
            selectedBundle == null -> {
                bundleIdSubject.accept(bundleList[0].bundleId)
                loadBackgroundItems(bundleList[0].bundleId)
            }

            // target bundle is not downloaded
            !selectedBundle.isDownloaded && startBundleId != null -> {
                bundleIdSubject.accept(bundleList[0].bundleId)
                bundleSubject.accept(selectedBundle)
                loadBackgroundItems(bundleList[0].bundleId)
            }

            // target bundle is not downloaded and start bundle id is not provided
            !selectedBundle.isDownloaded && startBundleId == null -> {
                bundleIdSubject.accept(bundleList[0].bundleId)
                loadBackgroundItems(bundleList[0].bundleId)
            }

            // if target bundle is ready
            else -> {
                bundleIdSubject.accept(selectedBundle.bundleId)
                loadBackgroundItems(selectedBundle.bundleId)
            }
        }
    }

    private fun selectPendingItem(backgroundItems: List<BackgroundPickerItem>) {
        pendingBundleId ?: return

        // Compares file names without their extension, so URLs in different folders or with other
        // extensions still match.
        val selectedBackgroundItem = backgroundItems.firstOrNull {
            extractFileName(it.background.url) == extractFileName(pendingBundleId!!)
        }
        // With no match the pending URL stays, so a later item list can still select it.
        if (selectedBackgroundItem != null) {
            selectedItemSubject.accept(selectedBackgroundItem)
            pendingBundleId = null
        }
    }

    override fun stop() {
        disposables.onComplete()
    }

    /**
     * Each result replaces the item list. Only the first result also selects the editor's current
     * background, wrapped in an item whose two string arguments are empty.
     */
    private fun loadBackgroundItems(bundleId: String) {
        backgroundSource.getBundles(bundleId)
            .toObservable()
            .subscribeUntil(disposables) { backgroundItems ->
                setBackgroundItems(backgroundItems)
                if (!initialized) {
                    initialized = true
                    selectedItemSubject.accept(
                        BackgroundPickerItem(
                            selectedBackground,
                            "",
                            ""
                        )
                    )
                }
            }
    }

    /**
     * Keeps the last path segment and drops only its last extension: "a/b/c.d.png" gives "c.d",
     * and a name without a dot comes back whole.
     */
    private fun extractFileName(url: String): String {
        return url.split("/").last().substringBeforeLast('.')
    }

    fun clearCache() {
        backgroundSource.refresh()
    }

    /**
     * Needs the bundle list published by start(); until it arrives, picks are dropped. The bundle
     * id must match exactly, unlike the substring match in start(). The method records the URL and
     * publishes the bundle but loads no items.
     */
    fun pickBackground(selectedBackground: SelectedBackground) {
        val bundleList = bundleListSubject.value ?: return
        val backgroundBundle =
            bundleList.firstOrNull { it.bundleId == selectedBackground.bundleId }
        if (backgroundBundle == null) {
            logWarning(
                "picked background is not found - ${selectedBackground.bundleId}",
                tag = "BackgroundPicker"
            )
            return
        }
        logDebug("picked background bundle - ${selectedBackground.bundleId}")
        pendingBundleId = selectedBackground.url
        bundleSubject.accept(backgroundBundle)
    }

    fun pickBundle(backgroundBundle: BackgroundBundle) {
        bundleSubject.accept(backgroundBundle)
    }

    /**
     * Public, so items can also be pushed from outside; each push retries the pending selection.
     */
    fun setBackgroundItems(backgroundItems: List<BackgroundPickerItem>) {
        backgroundItemsSubject.accept(backgroundItems)
        selectPendingItem(backgroundItems)
    }

    fun pickColor(color: ArgbColor) = colorSubject.accept(color)

    private companion object {
        private const val STARTER_COLOR_BUNDLE_ID =
            "com.garviria.RenreNex.Background.startercolor"
    }
}
