package com.garviria.renrenex.editor.gesture

import collage.CollageScrap
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.MagicDotSensePresenter
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.SlotWidget
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchTarget
import com.garviria.renrenex.touch.Multitap
import com.garviria.renrenex.touch.Press
import com.garviria.renrenex.touch.multitapsFromGestures
import com.garviria.util.rxutil.mapNotNull
import io.reactivex.Observable
import com.garviria.renrenex.touch.pressGestures as pressesOf

/*
 * The gesture streams that the editor menus listen to. Each gesture (one inner stream, from first
 * down to last up) is sorted by what its first touch hit: the first target of that touch.
 */

private fun CTouchEvent.firstTarget(): CTouchTarget? = touches.firstOrNull()?.targets?.firstOrNull()

private fun Observable<Observable<CTouchEvent>>.byFirstTarget(
    predicate: (CTouchTarget?) -> Boolean
): Observable<Observable<CTouchEvent>> =
    flatMapMaybe { gesture ->
        gesture.firstElement()
            .filter { predicate(it.firstTarget()) }
            .map { gesture }
    }

/** The gestures whose first touch hit a target that passes [predicate]. */
fun Observable<Observable<CTouchEvent>>.filterTargets(
    predicate: (CTouchTarget) -> Boolean
): Observable<Observable<CTouchEvent>> =
    byFirstTarget { it != null && predicate(it) }

/** The gestures on the bare canvas: the first touch hit no widget. */
fun tapGestures(gestures: Observable<Observable<CTouchEvent>>): Observable<Observable<CTouchEvent>> =
    gestures.byFirstTarget { it == null }

/** The gestures on an empty slot: the first touch hit a slot that no scrap of the collage fills. */
fun dragGestures(
    gestures: Observable<Observable<CTouchEvent>>,
    collageProvider: CollageWidgetPresenter
): Observable<Observable<CTouchEvent>> =
    gestures.byFirstTarget { it is SlotWidget && collageProvider.findWidgetBySlotId(it.slotId) == null }

/** The gestures on a scrap. */
fun pinchGestures(gestures: Observable<Observable<CTouchEvent>>): Observable<Observable<CTouchEvent>> =
    gestures.filterTargets { it is ScrapWidget }

/** The gestures on a scrap's magic dot. */
fun rotateGestures(gestures: Observable<Observable<CTouchEvent>>): Observable<Observable<CTouchEvent>> =
    gestures.filterTargets { it is MagicDotSensePresenter }

/** The presses (a touch held still) of all the gestures. */
fun pressGestures(gestures: Observable<Observable<CTouchEvent>>): Observable<Press> =
    gestures.pressStreams()

/** The press of each gesture that is held without moving (see [pressesOf]). */
fun Observable<Observable<CTouchEvent>>.pressStreams(): Observable<Press> =
    flatMap { gesture -> pressesOf(gesture) }

/** The taps that stand alone: a tap that follows another within the multitap interval is left out. */
fun Observable<Observable<CTouchEvent>>.singleTapStreams(): Observable<Multitap> =
    multitapsFromGestures().filter { it.taps.size == 1 }

/** The second tap of a double tap, with both taps. */
fun Observable<Observable<CTouchEvent>>.doubleTapStreams(): Observable<Multitap> =
    multitapsFromGestures().filter { it.taps.size == 2 }

/** The point of each multitap's first tap. */
fun Observable<Multitap>.tapPoints(): Observable<CBPointF> =
    map { it.taps[0].touch.point }

/** The point of each press. */
fun Observable<Press>.pressPoints(): Observable<CBPointF> =
    map { it.touch.point }

/** Each press on a scrap, as its point and the scrap widget; presses elsewhere are left out. */
fun Observable<Press>.pressPairs(): Observable<Pair<CBPointF, ScrapWidget>> =
    mapNotNull { press -> targetWidgetOf(press.rawEvent)?.let { press.touch.point to it } }

/** The first tap's point and the widget it hit; taps that hit nothing are left out. */
fun Observable<Multitap>.firstTouches(): Observable<Pair<CBPointF, CollageScrap>> =
    mapNotNull { multitap ->
        val touch = multitap.taps[0].touch
        (touch.targets.firstOrNull() as? CollageScrap)?.let { touch.point to it }
    }

/** The scrap widget that the event's first touch hit first, null when it hit no scrap. */
fun targetWidgetOf(event: CTouchEvent): ScrapWidget? = event.firstTarget() as? ScrapWidget
