/*
 * Hosts the template picker layout as a layout picker sub-view and coordinates the search bar, the
 * feed controller and the search panel from presenter state plus drag bar state. bindWidget casts
 * the given scrap to the state presenter and binds each part to its sub-presenter. It then
 * subscribes to the combination of state and drag state. For each distinct pair, it toggles the
 * bar, no-internet, progress and suggestion views. It then routes the drag state to the feed and
 * search results, or hides them. The feed and search controllers are created lazily on first use.
 */
package com.garviria.renrenex.editor.templatepicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import collage.CollageScrap
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerStatePresenter
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.combineWithLatest
import com.garviria.util.rxutil.observeMain
import com.garviria.widget.view.dragbar.DragState
import databinding.TemplatePickerBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import progress.LayoutPickerSubView

class TemplatePickerView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), LayoutPickerSubView {

    private var templatePickerWidget: TemplatePickerStatePresenter? = null

    private val binding: TemplatePickerBinding =
        TemplatePickerBinding.inflate(LayoutInflater.from(context), this, true)

    private val disposables = CompositeDisposable()

    private val templateFeedView by lazy { TemplateFeedController(context, binding) }
    private val templateSearchView by lazy { TemplatePickerSearchPanel(context, binding) }

    /**
     * Starts as Expanded while the dragBarState field starts as Collapsed, so the combined stream
     * sees Expanded until the setter is first called.
     */
    private val pickerStateSubject = BehaviorSubject.createDefault<DragState>(DragState.Expanded)

    override fun bindWidget(widget: CollageScrap) {
        // An unchecked cast: any other CollageScrap type throws ClassCastException here.
        templatePickerWidget = widget as TemplatePickerStatePresenter
        val customWidget = templatePickerWidget ?: return

        binding.searchBar.bind(customWidget.templateSearchBarWidget)
        templateFeedView.bind(customWidget.templateFeedWidget)
        templateSearchView.bind(customWidget.templateSearchWidget)

        // Pushes the drag state held before binding, since the setter could not reach the widgets
        // yet.
        customWidget.templateSearchWidget.setDragBarState(dragBarState)
        customWidget.templateSearchBarWidget.setDragBarState(dragBarState)

        bindPickerState(customWidget)
    }

    private fun bindPickerState(templatePickerWidget: TemplatePickerStatePresenter) {
        // distinctUntilChanged drops repeated (state, drag) pairs, and observeMain delivers on the
        // main thread, where the views are updated.
        combineWithLatest(
            templatePickerWidget.state,
            pickerStateSubject
        )
            .distinctUntilChanged()
            .observeMain()
            .subscribe { (pickerState, dragState) ->
                logDebugWithTag("pickerState $pickerState, ${dragState::class.simpleName}", "TemplatePickerView")

                binding.searchBar.isVisible = pickerState.showSearchBar
                binding.noInternet.root.isVisible = pickerState.showNoInternet
                binding.progressbar.isVisible = pickerState.showLoading
                binding.recyclerSearching.isVisible = pickerState.showSearchSuggestions

                binding.searchBar.updateState(pickerState)

                // Only when the feed is shown does the drag state choose between the half and full
                // feeds; otherwise both are set to GONE.
                if (pickerState.showFeed) {
                    templateFeedView.applyDragBarState(dragState)
                } else {
                    templateFeedView.hide()
                }

                if (pickerState.showSearchResult) {
                    templateSearchView.onDragBarStateChanged(dragState)
                } else {
                    templateSearchView.hideSearchResults()
                }
            }
            .addTo(disposables)
    }

    override var dragBarState: DragState = DragState.Collapsed
        set(value) {
            field = value

            pickerStateSubject.onNext(value)
            // The widgets receive the drag state only after bind(). Values set before that are
            // passed on in bindWidget().
            templatePickerWidget?.templateSearchWidget?.setDragBarState(value)
            templatePickerWidget?.templateSearchBarWidget?.setDragBarState(value)
        }

    /**
     * Only clears subscriptions; templatePickerWidget stays set, so later dragBarState assignments
     * still reach the widgets.
     */
    override fun release() {
        binding.searchBar.unbind()
        templateFeedView.release()
        templateSearchView.release()
        disposables.clear()
    }

    companion object {

    }
}
