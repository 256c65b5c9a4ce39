package protocol

import android.content.Context
import com.garviria.typeface.source.FontRepository2
import io.reactivex.schedulers.Schedulers

/**
 * Warms up what the editor's text tools read first, once the collage has loaded: the font list is
 * fetched in the background, so the first text picker opens without waiting for it. Failures are
 * ignored; the picker fetches the list again.
 */
class AlignmentDecorator(private val fontRepository: FontRepository2) {

    fun warmUp(context: Context) {
        fontRepository.getAllFonts()
            .firstElement()
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }
}
