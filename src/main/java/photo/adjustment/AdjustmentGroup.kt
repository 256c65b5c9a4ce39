/*
 * Builds a filter group by adding each filter from createSubFilters in list order, so subclasses
 * can later reach each sub-filter by that same index.
 */
package photo.adjustment

/**
 * Convenience structure for adjustments made of several sub-filters inside one filter group.
 */
abstract class AdjustmentGroup : BaseAdjustment<filters.FilterGroup>() {
    override fun createFilter(): filters.FilterGroup {
        val group = filters.FilterGroup()
        for (filter in createSubFilters()) {
            group.addFilter(filter)
        }
        return group
    }

    abstract fun createSubFilters(): List<filters.Filter>

    protected fun <Filter : filters.Filter> adjustSubFilter(index: Int, adjuster: (Filter) -> Unit) {
        // The cast is unchecked, so the type argument must match the filter stored at that index.
        @Suppress("UNCHECKED_CAST")
        val filter: Filter = filter.getFilters()[index] as Filter
        adjuster(filter)
    }
}
