package rxextensions

import io.reactivex.Observable

/**
 * One upstream subscription shared by all subscribers while any is subscribed; a subscriber that
 * comes late gets the latest item first.
 */
fun <T : Any> Observable<T>.shareLatest(): Observable<T> = replay(1).refCount()
