package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.a0_2
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

/**
 * Concrete subclasses supply every stream and the save Single. This class holds no state of its
 * own.
 */
abstract class ExportViewModel : ViewModel() {
    abstract val progressSubject: PublishSubject<Int>

    abstract val progress: a0_2<Int>

    abstract val watermarkEnabled: a0_2<Boolean>

    abstract fun setTarget(target: ExportTarget)

    abstract val saveSingle: Single<Boolean>
}
