package G6

import s6.Filter

/**
 * The filters bundled with the app.
 */
interface FilterLocalDataSource {
    fun getFilters(): List<Filter>
}
