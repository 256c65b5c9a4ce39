/*
 * Adds itself to the widget's stream on start, then removes itself on stop and disposes its
 * subscriptions, so start must come before stop.
 */
package confirmation

import collage.CollageScrap
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.SingleSubject

class ConfirmPresenter(
    private val drasaLorWidget: DrasaLorWidget,
) : CollageScrap {

    /**
     * A SingleSubject delivers at most one choice, and later subscribers get that same value.
     */
    val subject: SingleSubject<ConfirmChoice> = SingleSubject.create()
    private val disposables = CompositeDisposable()

    override fun start() {
        drasaLorWidget.widgetStream.add(this)
    }

    override fun stop() {
        drasaLorWidget.widgetStream.remove(this)
        disposables.dispose()
    }
}
