package activityresult

import android.app.Activity
import android.content.Intent
import io.reactivex.subjects.CompletableSubject
import presenter.Presenter

/**
 * A picker that runs in another activity: it launches under its request code and turns the result
 * back into the editor's request.
 */
abstract class PickerStep : Presenter {

    abstract val requestCode: Int

    /**
     * The result held by the activity when the step was made; after a recreation it is the
     * result this step launched for.
     */
    abstract val activityResultHolder: ActivityResultHolder?

    /**
     * Completes when the step is finished.
     */
    val completion: CompletableSubject = CompletableSubject.create()

    /**
     * Completes when the step stops; the step's own subscriptions end with it.
     */
    val lifeCycle: CompletableSubject = CompletableSubject.create()

    abstract fun launch()

    abstract fun cancel()

    abstract fun handleResult(data: Intent)

    fun canHandle(result: ActivityResultHolder): Boolean = result.requestCode == requestCode

    /**
     * Only RESULT_OK with data counts as a result; anything else cancels.
     */
    fun handle(result: ActivityResultHolder) {
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            handleResult(data)
        } else {
            cancel()
        }
    }

    /**
     * A result already held for this step is handled instead of launching again.
     */
    override fun start() {
        val held = activityResultHolder
        if (held != null && !held.handled && canHandle(held)) {
            handle(held)
        } else {
            launch()
        }
    }

    override fun stop() {
        lifeCycle.onComplete()
    }
}
