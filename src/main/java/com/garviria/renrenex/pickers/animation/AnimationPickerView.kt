/*
 * Horizontal picker view that lists preset animations and highlights the selected one, driven by
 * the AnimationPickerViewModel passed to bind. bind inflates the layout, wires the add button and
 * the list, then subscribes to the view model's options and selection subjects. A click flows back
 * by pushing into the same selection subject, which redraws the list. All subscriptions end when
 * detach completes destroySubject, and bind must run before anything reads binding.
 */
package com.garviria.renrenex.pickers.animation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import collage.CollageScrap
import com.garviria.renrenex.R
import com.garviria.renrenex.pickers.animation.databinding.AnimationPickerBinding
import com.garviria.renrenex.pickers.animation.list.AnimationItemWithState
import com.garviria.renrenex.pickers.animation.list.AnimationListAdapter
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.observeMainMaybe
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.zipWith
import animation.preset.PresetAnimation
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.CompletableSubject
import com.garviria.widget.picker.PickerView
import ui.LinearSpacingItemDecoration

class AnimationPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PickerView {

    /**
     * Assigned only in bind, so reading it before bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: AnimationPickerBinding

    /**
     * Completed in detach; each subscription made in observeState is tied to it through
     * subscribeUntil.
     */
    private val destroySubject = CompletableSubject.create()
    private val itemPadding = resources.getDimensionPixelSize(R.dimen.item_padding)
    private val itemSpacing = resources.getDimensionPixelSize(R.dimen.item_spacing)

    private var presenter: AnimationPickerViewModel? = null

    private val selectedIndexSubject =
        ValueSubject(itemPadding + itemSpacing)

    private val adapter = AnimationListAdapter(
        object : AnimationListAdapter.OnAnimationClickListener {
            override fun onAnimationClick(animation: PresetAnimation) {
                // The new selection goes into the view model's BehaviorSubject, which fires the
                // combineLatest in observeState again and moves the highlight.
                presenter?.selectedAnimationSubject?.onNext(Opt(animation))
            }
        }
    )

    private fun observeState() {
        // Without a presenter nothing is subscribed.
        val presenter = presenter ?: return

        // Emits only after both subjects hold a value, then again whenever either changes. For
        // example, options [A, B, C] with Opt(B) gives isSelected false, true, false, and an empty
        // Opt marks none.
        val currentList =
            Observable.combineLatest(
                presenter.optionsSubject,
                presenter.selectedAnimationSubject,
                BiFunction { options: List<PresetAnimation>, current: Opt<PresetAnimation> ->
                    options.map {
                        AnimationItemWithState(
                            animation = it,
                            isSelected = it == current.valueOrNull
                        )
                    }
                }
            )

        currentList
            .observeMainObservable()
            .subscribeUntil(destroySubject) { adapter.submitList(it) }

        // scroll to selected position when picker loaded
        presenter.selectedAnimationSubject
            .zipWith(presenter.optionsSubject)
            .firstElement()
            .observeMainMaybe().toObservable()
            .subscribeUntil(destroySubject) { (selected, list) ->
                val selectedAnimation = selected.valueOrNull ?: return@subscribeUntil
                // indexOf returns -1 when the selection is not among the options, for example
                // Suggested after the view model removed it for lacking a template, and then no
                // scroll happens.
                val selectedPosition = list.indexOf(selectedAnimation)
                if (selectedPosition == -1) return@subscribeUntil
                binding.animationList.scrollToPosition(selectedPosition)
            }
    }

    private fun setupViews() {
        binding.addButton.setOnClickListener {
            // The safe call makes the button a no-op once detach has cleared presenter.
            presenter?.actionSubject?.onNext(Unit)
        }

        binding.animationList.also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.addItemDecoration(
                LinearSpacingItemDecoration(
                    8.dpToPx(),
                    8.dpToPx(),
                    0
                )
            )
        }
    }

    /**
     * Clearing presenter makes the click handlers no-ops, and completing destroySubject ends the
     * list and scroll subscriptions.
     */
    override fun detach() {
        this.presenter = null
        destroySubject.onComplete()
    }

    override fun bind(widget: CollageScrap) {
        // The cast throws ClassCastException if the scrap is not an AnimationPickerViewModel.
        this.presenter = widget as AnimationPickerViewModel
        // Inflation has to come before setupViews and observeState, because both read binding.
        binding = AnimationPickerBinding.inflate(LayoutInflater.from(context), this, true)
        setupViews()
        observeState()
    }

    override fun reset() {
        // no op
    }

    override fun observePosition(): Observable<Int> {
        // Emits the values of selectedIndexSubject, which starts out holding the sum of
        // itemPadding and itemSpacing.
        return selectedIndexSubject.asObservable()
    }
}
