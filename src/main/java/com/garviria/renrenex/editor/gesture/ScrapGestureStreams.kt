package com.garviria.renrenex.editor.gesture

import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.CTouchTarget
import com.garviria.renrenex.touch.fromEvents
import com.garviria.renrenex.touch.movedBeyondDrag
import com.garviria.renrenex.touch.pressGestures
import com.garviria.util.rxutil.consecutivePairs
import com.garviria.util.rxutil.mapNotNull
import io.reactivex.Observable

/*
 * The gesture streams that the scrap and collage dispatchers (ScrapGestureBinder) bind. Each
 * gesture is one inner stream, from the first finger down to the last up; its events carry, per
 * touch, the widgets under the touch in hit order (HitTester). A gesture is sorted by its first
 * event unless said otherwise.
 */

typealias Gestures = Observable<Observable<CTouchEvent>>

/** The widgets under the event's first touch, null when the event has no touch. */
fun CTouchEvent.touchTargets(): List<CTouchTarget>? = touches.firstOrNull()?.targets

private fun CTouchEvent.firstScrap(): ScrapWidget? = touchTargets()?.firstOrNull() as? ScrapWidget

/** The scrap that the event's first touch hit first, null when it hit another widget first (handle bar, magic dot) or none. */
fun firstTouchToWidgets(event: CTouchEvent): ScrapWidget? = event.firstScrap()

private fun Gestures.whenFirst(predicate: (CTouchEvent) -> Boolean): Gestures =
    flatMapMaybe { gesture -> gesture.firstElement().filter(predicate).map { gesture } }

@JvmName("whenFirstOfPair")
private fun <B : Any> Observable<Pair<Observable<CTouchEvent>, B>>.whenFirst(
    predicate: (CTouchEvent) -> Boolean
): Observable<Pair<Observable<CTouchEvent>, B>> =
    flatMapMaybe { pair -> pair.first.firstElement().filter(predicate).map { pair } }

/** All the gestures of the collage. */
fun Gestures.touchStreamsOf(): Gestures = this

/** The gestures that start on the scrap of [scrapId]. */
fun Gestures.streamsForScrap(scrapId: String): Gestures = whenFirst { it.firstScrap()?.scrapId == scrapId }

/** Same gestures as [streamsForScrap], for the scrap's menu. */
fun Gestures.scrapEventsOf(scrapId: String): Gestures = streamsForScrap(scrapId)

/** The gestures whose first event passes [predicate]. */
fun Gestures.whenGesture(predicate: (CTouchEvent) -> Boolean): Gestures = whenFirst(predicate)

/** The gestures that start with one finger. */
fun Gestures.whenOneFingerDown(): Gestures = whenFirst { it.touches.size == 1 }

@JvmName("whenOneFingerDownOfPair")
fun <B : Any> Observable<Pair<Observable<CTouchEvent>, B>>.whenOneFingerDown(): Observable<Pair<Observable<CTouchEvent>, B>> =
    whenFirst { it.touches.size == 1 }

/** The gestures that start on the selected scrap (the editor's focus, see DrasaLorWidget.selectScrap). */
fun Gestures.whenSelected(): Gestures = whenFirst { it.firstScrap()?.isFocused == true }

/** The gestures whose first touch hit a widget of [widgetClass] first. */
fun Gestures.forWidgetClass(widgetClass: Class<*>): Gestures =
    whenFirst { widgetClass.isInstance(it.touchTargets()?.firstOrNull()) }

@JvmName("forWidgetClassOfPair")
fun <B : Any> Observable<Pair<Observable<CTouchEvent>, B>>.forWidgetClass(
    widgetClass: Class<*>
): Observable<Pair<Observable<CTouchEvent>, B>> =
    whenFirst { widgetClass.isInstance(it.touchTargets()?.firstOrNull()) }

/** The gestures that start on some widget. */
fun Gestures.whenTouched(): Gestures = whenFirst { !it.touchTargets().isNullOrEmpty() }

/** Every gesture on the collage canvas. */
fun Gestures.whenCollageTouched(): Gestures = this

/** The gestures that start on the bare canvas: the first touch hit no widget. */
fun Gestures.whenGestureStarted(): Gestures = whenFirst { it.touchTargets().isNullOrEmpty() }

/** The gestures that start where no scrap is. */
fun Gestures.whenOutsideScraps(): Gestures = whenFirst { it.firstScrap() == null }

private fun CollageWidgetPresenter.isInside(event: CTouchEvent): Boolean {
    val point = event.touches.firstOrNull()?.point ?: return false
    return point.x >= 0 && point.y >= 0 && point.x <= collage.width && point.y <= collage.height
}

/** The gestures that start inside the collage. */
fun Gestures.whenInsideCollage(collageProvider: CollageWidgetPresenter): Gestures =
    whenFirst { collageProvider.isInside(it) }

/** Each gesture with whether it starts outside the collage. */
fun Gestures.gesturesWithCollage(
    collageProvider: CollageWidgetPresenter
): Observable<Pair<Observable<CTouchEvent>, Boolean>> =
    flatMapMaybe { gesture -> gesture.firstElement().map { gesture to !collageProvider.isInside(it) } }

/** The gestures, each one replaced by the next as it starts (see the switchMap of its callers). */
fun Gestures.latestTouches(): Gestures = this

/** The gestures that end without moving beyond the drag slop: taps, emitted once they end. */
fun Gestures.whenTapped(): Gestures =
    flatMapMaybe { gesture -> gesture.movedBeyondDrag().any { it }.filter { moved -> !moved }.map { gesture } }

/** The gestures that move beyond the drag slop, emitted once they do. */
fun Gestures.whenDragged(): Gestures =
    flatMapMaybe { gesture -> gesture.movedBeyondDrag().filter { it }.firstElement().map { gesture } }

/** The gestures that move at all (a second event), emitted once they do. */
fun Gestures.whenHasTransform(): Gestures =
    flatMapMaybe { gesture -> gesture.elementAt(1).map { gesture } }

/** The gestures held still for the press delay, emitted once they are. */
fun Gestures.whenLongPressed(): Gestures =
    flatMapMaybe { gesture -> pressGestures(gesture).firstElement().map { gesture } }

@JvmName("whenPressedOfPair")
fun <B : Any> Observable<Pair<Observable<CTouchEvent>, B>>.whenPressed(): Observable<Pair<Observable<CTouchEvent>, B>> =
    flatMapMaybe { pair -> pressGestures(pair.first).firstElement().map { pair } }

/** The quick two-finger taps: a second finger came down and all lifted within 300 ms. */
fun Gestures.whenClusterDownUp(): Gestures =
    flatMapMaybe { gesture ->
        gesture.toList()
            .filter { events -> events.any { it.touches.size > 1 } && events.last().time - events.first().time < 300 }
            .map { gesture }
    }

/** The gestures whose last touch is released on the trash can. */
fun Gestures.whenDeleteGesture(): Gestures =
    flatMapMaybe { gesture ->
        gesture.lastElement()
            .filter { last -> last.touchTargets()?.any { it is com.garviria.renrenex.editor.widget.TrashCanController } == true }
            .map { gesture }
    }

/** The scrap each gesture starts on. */
fun Gestures.toScrapWidget(): Observable<ScrapWidget> =
    flatMapMaybe { gesture -> gesture.firstElement().filter { it.firstScrap() != null }.map { it.firstScrap()!! } }

/** The widget each gesture starts on. */
fun Gestures.toTouchedWidget(): Observable<CTouchTarget> =
    flatMapMaybe { gesture ->
        gesture.firstElement().filter { !it.touchTargets().isNullOrEmpty() }.map { it.touchTargets()!!.first() }
    }

/** Each gesture that starts on a scrap, with that scrap. */
fun Gestures.whenOnScrap(): Observable<Pair<Observable<CTouchEvent>, CTouchTarget>> =
    flatMapMaybe { gesture ->
        gesture.firstElement().filter { it.firstScrap() != null }.map { gesture to (it.firstScrap() as CTouchTarget) }
    }

/** Each gesture on a scrap, with the scrap and the gesture's transforms. */
fun Gestures.withScrapTransform(): Observable<Triple<Observable<CTouchEvent>, ScrapWidget, Observable<TransformWithWidgets>>> =
    flatMapMaybe { gesture ->
        gesture.firstElement().filter { it.firstScrap() != null }.map { Triple(gesture, it.firstScrap()!!, gesture.toTransform()) }
    }

/** The release point of each gesture, with the scrap under it; releases off the scraps are left out. */
fun Gestures.mapReleasePoints(): Observable<Pair<ScrapWidget, CBPointF>> =
    flatMapMaybe { gesture ->
        gesture.lastElement().filter { it.firstScrap() != null }.map { it.firstScrap()!! to it.touches[0].point }
    }

/**
 * The gesture's step transforms, event to event about the collage origin (a one-finger step is a
 * move; a two-finger step adds rotation and scale), each with the widgets under the new event's
 * first touch. Cached, so each subscriber sees the same transforms.
 */
fun Observable<CTouchEvent>.toTransform(): Observable<TransformWithWidgets> =
    consecutivePairs(this)
        .map { (start, end) -> TransformWithWidgets(fromEvents(CBPointF(), start, end), end.touchTargets().orEmpty()) }
        .cache()

/** Each gesture as the stream of the scraps that its events hit first (events on no scrap left out). */
fun Gestures.widgetStreamsOf(): Observable<Observable<ScrapWidget>> =
    map { gesture -> gesture.mapNotNull { it.firstScrap() } }

/** The scrap each gesture touches first, once per gesture. */
fun Observable<Observable<ScrapWidget>>.distinctWidgetStreams(): Observable<ScrapWidget> =
    flatMapMaybe { it.firstElement() }

/** The taps where no scrap is, emitted once they end. */
fun Gestures.tapStreamsOf(): Gestures = whenOutsideScraps().whenTapped()
