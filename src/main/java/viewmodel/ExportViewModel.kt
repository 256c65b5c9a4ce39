/*
 * Declares the export state that a screen observes: integer progress as both a subject and
 * LiveData, the watermark flag, the chosen target and a save result.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LiveData
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

abstract class ExportViewModel : ViewModel() {
    abstract val progressSubject: PublishSubject<Int>

    abstract val progress: LiveData<Int>

    abstract val watermarkEnabled: LiveData<Boolean>

    abstract fun setTarget(target: ExportTarget)

    abstract val saveSingle: Single<Boolean>
}
