/*
 * Base for search pages that switch among empty, hint, error and loading views. A subclass passes
 * its root to setContentView, which finds the views by id, then calls showLoading, showContent,
 * showEmpty or handleException. Each of these hides the other views, then shows its own, and all
 * but showContent record the result in state. loadSuggestions is a hook that runs each time the
 * view is created.
 */
package searchbase

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.garviria.renrenex.google_beta.R
import com.garviria.util.debug.recordError

/**
 * A search page: its content view holds the empty, error and loading views, and state tells what
 * the page shows (STATE_HINT until something is searched). Suggestions are asked for once the view
 * exists.
 */
abstract class BaseSearchFragment : Fragment() {

    protected var state = STATE_HINT

    protected lateinit var emptyView: View
    /**
     * setContentView does not set this; while it is null, hideSearchViews skips it.
     */
    protected var hintView: View? = null
    protected var errorView: View? = null
    protected var loadingView: View? = null

    /**
     * Must run before any show method or handleException, because those read the lateinit
     * emptyView.
     */
    protected fun setContentView(view: View) {
        emptyView = view.findViewById(R.id.empty_hint_container)
        errorView = view.findViewById(R.id.no_internet_hint_container)
        loadingView = view.findViewById(R.id.progressbar_collages)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadSuggestions()
    }

    open fun loadSuggestions() {}

    /**
     * Does not touch emptyView.
     */
    open fun hideSearchViews() {
        hintView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    /**
     * True only while the fragment is added to its activity.
     */
    protected fun isSearchEnabled(): Boolean = isAdded

    protected fun showLoading() {
        emptyView.visibility = View.GONE
        hideSearchViews()
        loadingView?.visibility = View.VISIBLE
        state = STATE_LOADING
    }

    protected fun showContent() {
        emptyView.visibility = View.GONE
        hideSearchViews()
    }

    protected fun showEmpty() {
        hideSearchViews()
        emptyView.visibility = View.VISIBLE
        state = STATE_EMPTY
    }

    protected fun handleException(error: Throwable) {
        error.recordError()
        emptyView.visibility = View.GONE
        hideSearchViews()
        errorView?.visibility = View.VISIBLE
        state = STATE_ERROR
    }

    companion object {
        const val STATE_HINT = 1
        const val STATE_LOADING = 2
        const val STATE_ERROR = 3
        const val STATE_EMPTY = 5
    }
}
