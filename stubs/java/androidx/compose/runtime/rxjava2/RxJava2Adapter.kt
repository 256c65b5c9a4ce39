// Stand-in for androidx.compose.runtime:runtime-rxjava2 (not served): subscribeAsState, a stream
// subscribed for as long as it stays in the composition, its latest item as Compose State.
package androidx.compose.runtime.rxjava2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

@Composable
fun <R, T : R> Observable<T>.subscribeAsState(initial: R): State<R> =
    asState(initial) { onNext -> subscribe(onNext) }

@Composable
fun <R, T : R> Flowable<T>.subscribeAsState(initial: R): State<R> =
    asState(initial) { onNext -> subscribe(onNext) }

@Composable
private fun <T, R> Any.asState(
    initial: R,
    subscribe: (io.reactivex.functions.Consumer<T>) -> Disposable,
): State<R> {
    val state = remember { mutableStateOf(initial) }
    DisposableEffect(this) {
        @Suppress("UNCHECKED_CAST")
        val disposable = subscribe { state.value = it as R }
        onDispose { disposable.dispose() }
    }
    return state
}
