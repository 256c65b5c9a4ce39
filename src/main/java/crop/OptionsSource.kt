/*
 * Supplies the crop option list once, as an RxJava Single.
 */
package crop

import io.reactivex.Single

interface OptionsSource {
    fun load(): Single<List<CropOption>>
}
