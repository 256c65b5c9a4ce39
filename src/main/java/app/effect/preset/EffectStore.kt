/*
 * Declares the same three members as EffectRepository as a separate interface; neither one extends
 * the other.
 */
package app.effect.preset

import com.garviria.renrenex.photoeffect.effect.FilterEffect
import io.reactivex.Single

interface EffectStore {

    fun getEffects(): Single<List<FilterEffect>>

    fun refresh(): Single<Unit>

    fun isDownloaded(id: String): Boolean
}
