/*
 * Loads options asynchronously as a Single that emits one whole list.
 */
package option

import io.reactivex.Single

interface OptionProvider {
    fun loadOptions(): Single<List<Option>>
}
