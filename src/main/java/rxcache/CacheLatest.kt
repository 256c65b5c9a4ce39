package rxcache

import io.reactivex.Observable

/**
 * Shares one upstream subscription and hands the latest item to every new subscriber.
 */
fun <T> Observable<T>.cacheLatest(): Observable<T> = replay(1).refCount()
