/*
 * Declares a presenter contract that exposes two reactive streams, one of optional PickerView
 * values and one of optional PickerStep values. It also declares a check of each DrasaLorMode
 * flag, a hook that hands over the editor widget, navigator and resource manager, and access to
 * its CompositeDisposable.
 */
package qa

import activityresult.PickerStep
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.rxutil.Opt
import presenter.Presenter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import com.garviria.renrenex.editor.protocol.EditorNavigator
import com.garviria.widget.picker.PickerView

interface DrasaLorContract : Presenter {

    fun observeEvents(): Observable<Opt<PickerView>>

    fun observeStates(): Observable<Opt<PickerStep>>

    fun isModeEnabled(mode: DrasaLorMode): Boolean

    fun attachEditor(
        drasaLorWidget: DrasaLorWidget,
        drasaLorNavigator: EditorNavigator,
        resourcerManager: ResourcerManager
    )

    fun getDisposables(): CompositeDisposable
}
