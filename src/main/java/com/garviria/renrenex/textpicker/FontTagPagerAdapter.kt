/*
 * Pages a list of font tags, each page holding its own two-column grid of fonts fed by the shared
 * FontPickerPresenter. Every holder receives the presenter in onCreateViewHolder, so setWidget
 * must run before the first page is created. On bind, a holder completes its previous unbind
 * signal, builds a fresh FontPickerAdapter, and combines the tag's fonts with the presenter's
 * selection. Each emission rebuilds the rows with a selected flag and, once the list is applied,
 * scrolls to the selected font. Recycling completes the signal and clears the load-more
 * subscription.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garviria.renrenex.textpicker.widget.FontPickerPresenter
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.scrollToCenter
import com.garviria.util.android.ext.scrollWhenPreDraw
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.rxutil.combineWith
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.retryWithDelay
import com.garviria.util.rxutil.subscribeOnceUntil
import com.garviria.util.rxutil.subscribeUntilWithSuccess
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.CompletableSubject
import ui.GridMarginItemDecoration
import textpicker.binding.RecyclerPanelBinding
import fonts.FontTag
import fonts.FontWithBundleStatus

class FontTagPagerAdapter(
    private val onFontClicked: (FontListItem) -> Unit
) : ListAdapter<FontTag, FontTagPagerAdapter.FontViewHolder>(FontDiffCallback()) {
    /**
     * The property's own setter would compile to setWidget(FontPickerPresenter) and clash with the
     * explicit setWidget below, so the generated setter is renamed for the JVM.
     */
    @set:JvmName("assignWidget")
    lateinit var widget: FontPickerPresenter

    companion object

    /**
     * Two tags count as the same page when their ids match, and that page is rebound only when its
     * contents are no longer equal.
     */
    class FontDiffCallback : DiffUtil.ItemCallback<FontTag>() {
        override fun areContentsTheSame(oldItem: FontTag, newItem: FontTag): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: FontTag, newItem: FontTag): Boolean {
            return oldItem.id == newItem.id
        }
    }

    class FontViewHolder(
        private val context: Context,
        private val widget: FontPickerPresenter,
        private val onFontClicked: (FontListItem) -> Unit,
        private val binding: RecyclerPanelBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private lateinit var fontTag: FontTag
        private lateinit var fontPickerAdapter: FontPickerAdapter
        /**
         * Ensures observeInitialSelection is started at most once per holder, after the first list
         * submission.
         */
        private var initialSelectionDone = false
        private val itemPadding = context.resources.getDimensionPixelSize(R.dimen.vertical_10dp)
        /**
         * The first scroll on the presenter's initial tag is centred immediately, and every later
         * scroll goes through doOnPreDraw.
         */
        private var awaitingInitialScroll = true
        /**
         * This is recreated in bind because a completed CompletableSubject cannot be completed
         * again to stop the next tag's subscriptions.
         */
        private var unbindSignal: CompletableSubject = CompletableSubject.create()
        private val disposables = CompositeDisposable()
        /**
         * Holds -1 until a first scroll, then the last index scrolled to, so a repeated selection
         * at the same index does not scroll again.
         */
        private var selectedIndex = -1

        // Only the tag with id -1 scrolls to the top once the initial selection heads its list
        private fun observeInitialSelection(widget: FontPickerPresenter) {
            if (fontTag.id != -1L) return
            widget.getFontsForTag(fontTag.id)
                .combineWith(
                    widget.optInitialSelectionSubject
                        .mapNotNull { it.valueOrNull }
                )
                .map { (fonts: List<FontWithBundleStatus>, font: FontListItem) ->
                    check(fonts.isNotEmpty() && fonts.first() == font.font) {
                        "Initial selected font is not in the list"
                    }
                    font
                }
                .firstOrError()
                .retryWithDelay(4, 500L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeUntilWithSuccess(unbindSignal) { binding.recyclerView.scrollToPosition(0) }
        }

        private fun observeFontSelection() {
            widget.getFontsForTag(fontTag.id)
                .combineWith(widget.selection.distinctUntilChanged())
                .map { (fonts: List<FontWithBundleStatus>, current: FontListItem) ->
                    val fontFileName = current.font.fontViewModel.fontName
                    val fontListItem = fonts.map {
                        FontPickerAdapter.FontUiData(
                            fontTag,
                            it,
                            it.fontViewModel.fontName == fontFileName
                        )
                    }
                    fontListItem to current
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeUntil(unbindSignal) { (fontList, selection) ->
                    fontPickerAdapter.submitList(fontList) {
                        scrollToSelectedFont(fontList, selection)
                        if (!initialSelectionDone) {
                            initialSelectionDone = true
                            observeInitialSelection(widget)
                        }
                    }
                }
        }

        private fun setupRecycler() {
            // A new adapter is built on each bind because it is constructed with the current tag.
            fontPickerAdapter = FontPickerAdapter(Glide.with(context), fontTag)

            fontPickerAdapter.selectionRelay
                .subscribeUntil(unbindSignal) { onFontClicked(it) }

            binding.recyclerView.also { rv ->
                rv.adapter = fontPickerAdapter
                rv.layoutManager = GridLayoutManager(rv.context, 2)
                // Rebinding reuses the same RecyclerView, so without this check margin decorations
                // would stack.
                if (rv.itemDecorationCount == 0) {
                    rv.addItemDecoration(GridMarginItemDecoration(4.dpToPx(), 0, 8.dpToPx(), 2))
                }
                rv.setupScrollToLoadMore(10) {
                    // The tag id -1 is passed as null.
                    widget.setInitialTag(fontTag.id.takeIf { it != -1L })
                }.addTo(disposables)
            }
        }

        private fun scrollToSelectedFont(fontUiModels: List<FontPickerAdapter.FontUiData>, selectedItem: FontListItem) {
            // The selection belongs to another page, so this grid keeps its scroll position.
            if (fontTag.id != selectedItem.tag.id) return

            val fileName = selectedItem.font.fontViewModel.fontName
            fontUiModels.indexOfFirst { it.fontItem.fontViewModel.fontName == fileName }
                .takeIf { it >= 0 }
                ?.takeIf { selectedIndex != it }
                ?.let {
                    // The index is stored only after it passes both filters; a missing font (-1)
                    // or an unchanged index leaves state as is.
                    selectedIndex = it.apply {
                        binding.recyclerView.also { rv ->
                            if (awaitingInitialScroll && fontTag.id == widget.initialFontTagId) {
                                rv.scrollToCenter(this, itemPadding)
                            } else {
                                rv.doOnPreDraw {
                                    rv.scrollWhenPreDraw(this, 150f)
                                }
                            }
                            awaitingInitialScroll = false
                        }
                    }
                }
        }

        /**
         * fontTag is assigned first because setupRecycler and observeFontSelection both read it,
         * and the old signal completes before new subscriptions attach.
         */
        fun bind(fontTag: FontTag) {
            this.fontTag = fontTag
            unbindSignal.onComplete()
            unbindSignal = CompletableSubject.create()
            setupRecycler()
            observeFontSelection()
        }

        fun unbind() {
            unbindSignal.onComplete()
            disposables.clear()
        }
    }

    fun setWidget(widget: FontPickerPresenter) {
        this.widget = widget
    }

    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        val binding = RecyclerPanelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val context = parent.context
        // Reading the lateinit widget here throws if setWidget has not been called.
        return FontViewHolder(context, widget, onFontClicked, binding)
    }

    override fun onViewRecycled(holder: FontViewHolder) {
        // The holder's subscriptions end before RecyclerView reuses it for another tag.
        holder.unbind()
        super.onViewRecycled(holder)
    }
}
