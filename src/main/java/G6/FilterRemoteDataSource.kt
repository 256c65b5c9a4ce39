package G6

import V2.EffectListResponse

/**
 * The server's list of effect groups.
 */
interface FilterRemoteDataSource {
    suspend fun fetchEffects(): EffectListResponse
}
