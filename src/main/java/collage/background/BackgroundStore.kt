/*
 * Holds the current background in a BehaviorSubject, so each new observer first gets the latest
 * value and then every later setBackground.
 */
package collage.background

import com.garviria.renrenex.model.collage.Background
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class BackgroundStore(initValue: Background) {

    private val subject: BehaviorSubject<Background> = BehaviorSubject.createDefault(initValue)

    fun observeBackground(): Observable<Background> = subject.hide()

    fun setBackground(background: Background) = subject.onNext(background)
}
