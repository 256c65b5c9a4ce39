/*
 * Runs the collage editor's background picker. start() registers this presenter as a manipulator,
 * pushes the picker widget onto the editor state, and ties the widget's subjects to actions. Those
 * actions either apply a background through CollageUpdateBackgroundCommand or open a sub-editor as
 * an EditorRequest held in EditorReturnReceiver. Every subscription is bound to stopSignal, so the
 * onComplete in stop() ends them together. stop() also reports analytics when the last applied
 * background differs from the one the picker opened with.
 */
package com.garviria.renrenex.editor.pickers

import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.PromotionSource
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.common.model.ImageSource
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.editor.commands.CollageUpdateBackgroundCommand
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterPicker
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.util.settings
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.BackgroundTransformation
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.rxutil.debounceFirst
import com.garviria.util.rxutil.subscribeMaybe
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.subscribeUntilDone
import com.garviria.util.rxutil.subscribeUntilStop
import app.session.EditorSession
import background.BackgroundBundle
import app.tools.BundleRepository
import domain.event.DomainEvent
import ui.color.ArgbColor
import ui.color.colorOf
import state.ItemState
import android.graphics.Color

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.MaybeSubject

import java.util.Locale

/**
 * openColorEditor receives an Android ARGB int and may emit the chosen color as an int, or
 * complete empty when nothing is picked.
 */
open class BackgroundPickerPresenter constructor(
    private val drasaLorWidget: DrasaLorWidget,
    val backgroundPickerWidget: BackgroundPicker,
    private val selectedBackground: Background,
    private val backgroundSource: BundleRepository,
    private val userIapRepository: PurchaseRepository,
    private val openColorEditor: (Int) -> Maybe<Int>
) : CommandController() {

    /**
     * Holds the same reference as selectedBackground, not a copy. It is read only by
     * updateBackgroundAnalytics, which compares it against currentBackground with equals.
     */
    private val originalBackground = selectedBackground

    /**
     * Replaced by a copy of every background passed to applyBackground, so it always holds the
     * last background this presenter applied.
     */
    private var currentBackground: Background = selectedBackground.copy()

    override fun start() {
        // If this presenter is already registered, start() returns before binding anything, so no
        // subscriptions or widget state are created a second time.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) {
            return
        }
        drasaLorWidget.sendSignal(DomainEvent.Released)
        // add the sub-state
        drasaLorWidget.state.add(backgroundPickerWidget)

        backgroundPickerWidget.start()
        bindThumbnailVip()
        bindBundleEvents()
        bindStopWhenSelectionInvalid()
        syncColorIndex()
    }

    private fun syncColorIndex() {
        // Backgrounds without a color, such as image or pattern backgrounds, leave the picker's
        // color selection untouched.
        val color = drasaLorWidget.collage.background.color ?: return
        backgroundPickerWidget.pickColor(color)
    }

    /**
     * stopSignal is completed only after the widget and manipulator are removed, which ends every
     * subscription made in start(). Analytics then compare the final background against the
     * original.
     */
    override fun stop() {
        backgroundPickerWidget.stop()
        drasaLorWidget.state.remove(backgroundPickerWidget)
        drasaLorWidget.removeManipulator(this)
        stopSignal.onComplete()
        updateBackgroundAnalytics()
        super.stop()
    }

    private fun bindStopWhenSelectionInvalid() {
        // Any non-empty presenter becoming current means another manipulator has taken over the
        // editor, so this picker stops itself.
        val onEditorOutOfSync =
            drasaLorWidget.currentWidget.asObservable() // stop when editor state change by other manipulator
                .filter { it != EmptyPresenters.emptyPresenter }
        val onManipulatorDismissed = drasaLorWidget.signalSubject
            .filter { it is DomainEvent.Dismissed || it is DomainEvent.Closed }
        val selectionInvalidSignal = Observable.merge(onManipulatorDismissed, onEditorOutOfSync)
        selectionInvalidSignal.subscribeUntil(stopSignal) { stop() }
    }

    private fun bindBundleEvents() {
        // skip(1) drops the first item emitted after subscribing. The filters keep only items
        // without a color (hasBackground false) whose url differs from the collage's current
        // background, so reselecting the active background does nothing.
        val bundleSignal = backgroundPickerWidget.selectedItemSubject.skip(1)
            .filter { backgroundBundleItem ->
                drasaLorWidget.collageProvider.collage.background.url != backgroundBundleItem.background.url
            }
            .filter { !it.hasBackground() }
        bundleSignal.subscribeUntil(stopSignal) {
            // Pattern backgrounds take the session's scale when one is set, and the item's
            // background transformation is mutated before it is applied.
            if (it.background.type == Background.BackgroundType.Pattern) {
                EditorSession.getInstance().scale?.let { scale ->
                    it.background.transformation.scale = scale
                }
            }
            applyBackground(it.background)
        }

        // User pick a new color
        val colorWheelSignal = backgroundPickerWidget.selectedItemSubject.skip(1)
            .filter { it.hasBackground() }
            .debounceFirst()
            .doOnNext { drasaLorWidget.eventSender.tapBackgroundColorPicker("color wheel") }
        // User pick color thumbnail
        val colorThumbnail = backgroundPickerWidget.bundleSubject
            .filter { it.isDownloaded && isStarterColor(it) }
            .debounceFirst()
            .doOnNext {
                drasaLorWidget.eventSender.tapBackgroundColorPicker("thumbnail")
            }
        // A wheel or thumbnail tap takes the latest colorSubject value, so taps before any color
        // exists are dropped. switchMapMaybe discards a pending editor result when a newer tap
        // arrives. For example, alpha 255, red 0, green 128, blue 255 becomes 0xFF0080FF for the
        // editor.
        val colorSignal = Observable.merge(colorWheelSignal, colorThumbnail)
            .withLatestFrom(
                backgroundPickerWidget.colorSubject
            ) { _, color -> color }
            .switchMapMaybe { color -> openColorEditor(Color.argb(color.alpha, color.red, color.green, color.blue)) }
        colorSignal.subscribeUntil(stopSignal) { code ->
            val color = code.colorOf()
            // The int returned by the editor becomes a plain-color background built with the
            // default background settings. The picker highlight then moves to that color.
            applyBackground(Background.fromColor(code, settings.getDefaultBackground()))
            backgroundPickerWidget.pickColor(color)
        }

        // User pick other background
        val pickBackgroundSignal = backgroundPickerWidget.bundleSubject
            .filter { it.isDownloaded && !isStarterColor(it) }
        // The bundle id is published before its items load, so isStarterColor sees this bundle as
        // current on the next tap.
        pickBackgroundSignal.subscribeUntil(stopSignal) {
            backgroundPickerWidget.bundleIdSubject.accept(it.bundleId)
            loadBundleItems(it.bundleId)
        }
        // Bundle not downloaded yet: open its preview
        val pickNewBackgroundSignal = backgroundPickerWidget.bundleSubject.filter { !it.isDownloaded }
        pickNewBackgroundSignal.subscribeUntil(stopSignal) {
            // Bundles that are not downloaded open a preview rather than loading items.
            selectBundle(it.bundleId)
        }

        // User asks for more backgrounds
        backgroundPickerWidget.doneSubject.subscribeUntil(stopSignal) {
            // doneSubject opens the background search request after logging the tap.
            drasaLorWidget.eventSender.tapBackgroundSearchIcon()
            addBackgroundOption()
        }
        // User picks a photo from the gallery
        backgroundPickerWidget.showBundlesSubject.subscribeUntil(stopSignal) {
            launchGalleryPicker()
        }
        // User adjusts the current background
        backgroundPickerWidget.showColorsSubject.subscribeUntil(stopSignal) {
            launchExternalPicker()
        }
        // Close the picker
        val closeSignal = Observable.merge(
            drasaLorWidget.signalSubject
                .filter { it is DomainEvent.Dismissed || it is DomainEvent.Closed || it is DomainEvent.Redo },
            backgroundPickerWidget.backToStartSubject
        )
        // Redo also closes the picker here, along with dismiss, close and the widget's back
        // action.
        closeSignal.subscribeUntil(stopSignal) { stop() }
    }

    /**
     * Registers the preview sub-editor and logs the preview using the bundle currently in
     * bundleSubject. The !! requires that subject to hold a value.
     */
    private fun bindBundleWidget(backgroundBundleWidget: EditorRequest<BackgroundBundlePreviewParams, SelectedBackground>) {
        drasaLorWidget.EditorReturnReceiver.add(backgroundBundleWidget)
        val pickedBackground = backgroundPickerWidget.bundleSubject.value!!
        drasaLorWidget.eventSender.previewStoreProduct(
            PromotionSource.Background.eventValue,
            pickedBackground.bundleId,
            "background",
            if (pickedBackground.getBySubscription) "subscription" else "purchase"
        )
        // A preview result is forwarded to pickedBackgroundSubject after the request is stopped
        // and unregistered.
        backgroundBundleWidget.result.subscribeUntilStop(stopSignal) {
            backgroundBundleWidget.stop()
            drasaLorWidget.EditorReturnReceiver.remove(backgroundBundleWidget)
            backgroundPickerWidget.pickedBackgroundSubject.onNext(it)
        }
        // Completion without a result only stops and unregisters the request.
        backgroundBundleWidget.completion.subscribeUntilStop(stopSignal) {
            backgroundBundleWidget.stop()
            drasaLorWidget.EditorReturnReceiver.remove(backgroundBundleWidget)
        }

    }

    private fun addBackgroundOption() {
        // The result carries either a SelectedBackground or an ImageSource. The first handler
        // hands a SelectedBackground to the picker, and the second applies a url background from
        // the image's originalImageUrl.
        val request = EditorRequest<Unit, ItemState<SelectedBackground, ImageSource>>(
            Unit,
            EditorRequest.RequestType.Background
        )
        drasaLorWidget.EditorReturnReceiver.add(request)
        request.result.subscribeUntilStop(stopSignal) {
            it.subscribe(
                { selectedBackground -> backgroundPickerWidget.pickBackground(selectedBackground) },
                { webSearchPhoto -> applyBackground(Background.fromUrl(webSearchPhoto.originalImageUrl)) }
            )
            drasaLorWidget.EditorReturnReceiver.remove(request)
        }
        request.completion.subscribeUntilStop(stopSignal) {
            // The request is unregistered on completion as well as on result, so it never stays in
            // EditorReturnReceiver after finishing.
            drasaLorWidget.EditorReturnReceiver.remove(request)
        }
    }

    private fun isStarterColor(nextBundle: BackgroundBundle): Boolean {
        // Returns true only when the tapped bundle is already the current one and is the starter
        // color bundle. The first tap on that bundle therefore loads its items, and a second tap
        // opens the color editor.
        return backgroundPickerWidget.bundleIdSubject.value == nextBundle.bundleId &&
            nextBundle.bundleId == "com.garviria.RenreNex.Background.startercolor"
    }

    private fun updateBackgroundAnalytics() {
        // Nothing is reported when no background was applied or the last one equals the original.
        if (currentBackground != originalBackground) {
            if (currentBackground.color != null) drasaLorWidget.eventSender.changeBackground(
                currentBackground.url,
                "plain color"
            )
            else {
                val scheme = UriScheme.schemeOf(currentBackground.url)
                // Only the BUNDLE and BUNDLED schemes count as "bundle"; every other scheme,
                // including an unrecognised one, is reported as "web".
                val type = if (scheme != UriScheme.BUNDLE && scheme != UriScheme.BUNDLED) "web" else "bundle"
                drasaLorWidget.eventSender.changeBackground(currentBackground.url, type)
            }
        }
    }

    private fun launchGalleryPicker() {
        val request = EditorRequest<Unit, ImageInfo>(Unit, EditorRequest.RequestType.GalleryBackground)
        drasaLorWidget.EditorReturnReceiver.add(request)
        drasaLorWidget.eventSender.openBackgroundPicker("gallery")
        request.result.subscribeUntilStop(stopSignal) {
            // A gallery result without an originalImageUrl applies nothing, but the request is
            // still stopped and removed.
            it.originalImageUrl?.let { sourceUrl ->
                val background = Background(sourceUrl)
                applyBackground(background)
            }
            request.stop()
            drasaLorWidget.EditorReturnReceiver.remove(request)
        }
        request.completion.subscribeUntilStop(stopSignal) {
            request.stop()
            drasaLorWidget.EditorReturnReceiver.remove(request)
        }
    }

    private fun loadBundleItems(bundleId: String) {
        val loadingBundleSignal = backgroundSource.getBundles(bundleId).toObservable()
        // Each emission from the repository replaces the picker's item list for that bundle.
        loadingBundleSignal.subscribeUntil(stopSignal) { backgroundPickerWidget.setBackgroundItems(it) }
    }

    private fun launchExternalPicker() {
        // The background type name is logged in lowercase, so Pattern is sent as "pattern".
        drasaLorWidget.eventSender.adjustBackgroundPicker(
            drasaLorWidget.collage.background.type.name.lowercase(Locale.getDefault())
        )
        val requestSubject = MaybeSubject.create<BackgroundTransformation>()
        BackgroundAdjusterPicker(drasaLorWidget, requestSubject).start()
        // When the adjuster emits a transformation, it replaces the one on a copy of the collage's
        // current background, and that copy is applied. An empty completion changes nothing.
        requestSubject.subscribeMaybe(stopSignal) {
            val background = drasaLorWidget.collage.background.copy()
            background.transformation = it
            applyBackground(background)
        }
    }

    private fun bindThumbnailVip() {
        // An unknown VIP state is treated as not VIP.
        val isVip = userIapRepository.isVip.value ?: false
        val provider = VipPopUpActivity.shouldShowRollout(EntryPoint.BackgroundThumbnail)
        val shouldShowVipAttribute = provider && !isVip
        backgroundPickerWidget.vipLockSubject.accept(shouldShowVipAttribute)
        // When the rollout is off or the user is VIP, the lock stays hidden and no click or
        // subscription listeners are bound.
        if (!shouldShowVipAttribute) {
            return
        }

        userIapRepository.subscriptionChanges.subscribeUntil(stopSignal) {
            // shouldShowVipAttribute is always true at this point, so the lock simply follows the
            // inverse of the latest subscription state.
            backgroundPickerWidget.vipLockSubject.accept(!it && shouldShowVipAttribute)
        }

        backgroundPickerWidget.thumbnailClicks.subscribeUntil(stopSignal) {
            drasaLorWidget.manipulatorProvider.promptVipBundle(EntryPoint.BackgroundThumbnail)
        }

        backgroundPickerWidget.firstClicks.subscribeUntilDone(stopSignal) {
            drasaLorWidget.manipulatorProvider.promptVipBundle(EntryPoint.BackgroundFirst)
        }
    }

    /**
     * The command's old value is always the constructor's selectedBackground, not the previous
     * pick. The command runs on the collage through doo before being handed to applyCommand.
     */
    open fun applyBackground(background: Background) {
        currentBackground = background.copy()
        val collage = drasaLorWidget.collageProvider.collage
        // enqueue command
        val command = CollageUpdateBackgroundCommand(selectedBackground, background)
        command.doo(collage)
        applyCommand(command)
    }

    // Opens the preview of a bundle that is not downloaded yet
    open fun selectBundle(backgroundBundleId: String) {
        // Only the first bundle list is used. The preview receives the chosen id together with the
        // id of every bundle that is not yet downloaded.
        val firstBundles = backgroundSource.observeBundles().firstElement()
        firstBundles.subscribeMaybe(stopSignal) { bundles ->
            val bundleIds = bundles.mapNotNull { if (!it.isDownloaded) it.bundleId else null }
            val params = BackgroundBundlePreviewParams(backgroundBundleId, bundleIds)
            bindBundleWidget(EditorRequest(params, EditorRequest.RequestType.BackgroundBundle))
        }
    }
}
