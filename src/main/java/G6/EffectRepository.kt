package G6

import io.reactivex.Single
import s6.Filter

/**
 * The effect filters a user can pick: bundled ones and those the server lists.
 */
interface EffectRepository {
    fun hasFilter(id: String): Boolean

    fun refresh(): Single<Unit>

    fun getFilterList(): Single<List<Filter>>

    fun findFilter(id: String?): Filter?
}
