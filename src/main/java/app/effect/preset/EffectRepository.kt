/*
 * Declares an effects contract: asynchronous list and refresh, plus a synchronous per-id download
 * check.
 */
package app.effect.preset

import com.garviria.renrenex.photoeffect.effect.FilterEffect
import io.reactivex.Single

interface EffectRepository {

    fun getEffects(): Single<List<FilterEffect>>

    fun refresh(): Single<Unit>

    fun isDownloaded(id: String): Boolean
}
