/*
 * Pairs a filter's display name with an optional category name.
 */
package crop

data class FilterDisplay(val filterName: String,
                         val categoryName: String?)
