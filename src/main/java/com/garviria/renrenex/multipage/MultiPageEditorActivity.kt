/*
 * Runs a page editor screen that shows a scaled, horizontally scrolling preview of the pages above
 * a row of thumbnails that can be dragged to reorder. The view model comes from a Koin activity
 * scope and receives the starting page index plus this activity, which it calls back through
 * MultiPageThumbnailsView. onCreate inflates the layout, links the scope, wires the controls and
 * then subscribes to the view model's streams, gathering all subscriptions in one
 * CompositeDisposable that onDestroy clears. Taps, drags and button presses go to the view model
 * or its thumbnailPresenter, and their streams refresh the two adapters. Back, Complete and taps
 * outside the pages all call emitCurrentState, and the screen closes only when pageResults emits.
 */
package com.garviria.renrenex.multipage

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import com.bumptech.glide.Glide
import com.garviria.renrenex.multipage.di.createMultiPageScope
import com.garviria.renrenex.multipage.domain.MultiPageViewModel
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.scrollToItem
import com.garviria.util.android.ext.setButtonColors
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.widget.recyclerview.EmptyAreaTapListener
import com.garviria.widget.recyclerview.ReorderCallback
import com.garviria.widget.recyclerview.ScaleLinearLayoutManager
import databinding.MultiPageBinding
import ui.applyStyle
import app.extras.ActivityIntExtra
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ui.LinearSpacingItemDecoration
import java.util.concurrent.TimeUnit

class MultiPageEditorActivity : AppCompatActivity(), AndroidScopeComponent, MultiPageThumbnailsView {

    /**
     * Reads EXTRA_PAGE_INDEX from the launching intent and falls back to 0 when the extra is
     * absent.
     */
    private val pageIndex: Int by ActivityIntExtra(EXTRA_PAGE_INDEX, 0)

    override val scope by activityScope()

    /**
     * Resolved on first access without synchronization. The bound references in bindControls touch
     * it, so it is resolved only after scope.linkTo has run in onCreate.
     */
    private val editorViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<MultiPageViewModel> {
            parametersOf(pageIndex, this as MultiPageThumbnailsView)
        }
    }

    private val editorState by lazy { editorViewModel.thumbnailPresenter }

    private lateinit var binding: MultiPageBinding

    private lateinit var thumbnailAdapter: CollagePageThumbnailAdapter

    private lateinit var previewAdapter: PageThumbnailAdapter

    private lateinit var previewLayoutManager: ScaleLinearLayoutManager

    private val disposables = CompositeDisposable()

    // Reports the page under the center of the preview once scrolling has stopped.
    private val pageScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Picks the child under the exact center of the pager. With a 1080 px wide pager
                // that is x = 540. If a gap between pages sits at the center, the result is null
                // and no page is selected.
                val atReadingCenter = with(recyclerView) {
                    findChildViewUnder(width / 2f, height / 2f)
                }
                atReadingCenter?.let { pageItemView ->
                    val page = previewAdapter.getPageItem(recyclerView.getChildAdapterPosition(pageItemView))
                    editorViewModel.selectPreviewPage(page)
                }
            }
        }
    }

    private fun observeViewModel() {
        editorViewModel
            .pages
            .observeMainObservable()
            .subscribe { pages ->
                previewAdapter.submitList(pages)
                // Scaling waits 50 ms so the submitted list can be laid out first. The isDestroyed
                // check skips the work if the screen is gone before the post runs.
                binding.previewPager.postDelayed({
                    if (!isDestroyed) {
                        previewLayoutManager.scaleChildren()
                    }
                }, 50)
            }.addTo(disposables)

        editorState
            .thumbnailModels
            .observeMainObservable()
            .subscribe { pages ->
                thumbnailAdapter.setPages(pages)

                // This is -1 when no thumbnail model is marked selected.
                val selectedIndex = pages
                    .indexOfFirst { it.selected }

                binding.recyclerPageThumbnail.postDelayed({
                    if (!isDestroyed) {
                        binding.recyclerPageThumbnail.scrollToItem(selectedIndex)
                    }
                }, 50)
            }.addTo(disposables)

        editorState
            .canAddPage
            .observeMainObservable()
            .subscribe { showAddPage ->
                thumbnailAdapter.setShowAddPage(showAddPage)
            }.addTo(disposables)

        // The 50 ms delay matches the posts above, so the smooth scroll targets the list that has
        // just been submitted.
        editorViewModel
            .selectedIndex
            .delay(50, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe { index ->
                binding.previewPager.smoothScrollToPosition(index)
            }.addTo(disposables)


        // Delete is enabled only while more than one page exists, so the last page cannot be
        // removed.
        editorViewModel
            .hasMultiplePages
            .observeMainObservable()
            .subscribe { isEnabled ->
                val color = getButtonColor(isEnabled)
                binding.btnDelete.setColorFilter(color)
                binding.btnDelete.isEnabled = isEnabled

            }.addTo(disposables)

        // The duplicate button follows the view model's canAddPage, while the add-page tile
        // follows editorState.canAddPage.
        editorViewModel
            .canAddPage
            .observeMainObservable()
            .subscribe { isEnabled ->
                val color = getButtonColor(isEnabled)
                binding.btnDuplicate.setColorFilter(color)
                binding.btnDuplicate.isEnabled = isEnabled

            }.addTo(disposables)

        // The result intent carries the page count, the current page index and whether anything
        // was edited, under fixed string keys.
        editorViewModel
            .pageResults
            .observeMainObservable()
            .subscribe { result ->
                setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("total_page_count", result.totalPageCount)
                        .putExtra("result_page_index", result.currentPageIndex)
                        .putExtra("result_is_edited", result.isEdited)
                )
                // This is the only place where the activity finishes itself.
                finish()
            }.addTo(disposables)
    }

    private fun getButtonColor(isEnabled: Boolean): Int {
        return getColor(if (isEnabled) R.color.multipage_button_enabled else R.color.multipage_button_disabled)
    }

    /**
     * Each preview page takes 75% of the screen width.
     */
    private fun getPreviewScale() = 0.75f

    private fun getPreviewPadding(): Int {
        val previewScale = getPreviewScale()
        // Side padding that centers one page. For a 1080 px screen this gives 1080 × 0.25 / 2 =
        // 135 px on each side, which leaves the 810 px page in the middle.
        return (ScreenUtils.getScreenSize(this).width * (1f - previewScale) / 2).toInt()
    }

    private fun bindControls() {
        binding.topBar.btnLeft.visibility = View.GONE
        binding.topBar.txtTitle.text = getString(R.string.multipage_editor_title)

        binding.btnDelete.setDebouncedOnClickListener {
            editorViewModel.removePage()
        }
        // Duplicate uses a 1000 ms debounce, and the other buttons use the default.
        binding.btnDuplicate.setDebouncedOnClickListener(1000) {
            editorViewModel.duplicatePage()
        }
        binding.topBar.btnComplete.setDebouncedOnClickListener {
            editorViewModel.emitCurrentState()
        }
        binding.previewBackground.setDebouncedOnClickListener {
            editorViewModel.emitCurrentState()
        }

        thumbnailAdapter = CollagePageThumbnailAdapter(
            requestManager = Glide.with(this),
            onItemClicked = { item ->
                editorState.onThumbnailTapped(item)
            },
            onAddPageClicked = {
                editorViewModel.addPage()
            }
        ).apply {
            setHasStableIds(true)
        }

        binding.recyclerPageThumbnail.run {
            adapter = thumbnailAdapter
            layoutManager = LinearLayoutManager(this@MultiPageEditorActivity, LinearLayoutManager.HORIZONTAL, false)
            LinearSpacingItemDecoration(12.dpToPx(), 0).run {
                addItemDecoration(this)
            }
            // Starting a drag selects the thumbnail, each step is recorded as a pending move, and
            // releasing the drag commits it. canMove keeps the add-page tile fixed.
            ItemTouchHelper(
                ReorderCallback(
                    onItemMoved = editorState::recordMove,
                    onDragStart = editorState::selectThumbnail,
                    onDragStopped = editorState::commitPendingMove,
                    canMove = { !(it is AddPageViewHolder) }
                )
            ).attachToRecyclerView(this)
        }


        previewAdapter = PageThumbnailAdapter(
            Glide.with(this),
            itemScreenWidthPercentage = getPreviewScale(),
            onItemClicked = { pageIndex: Int ->
                editorViewModel.emitStateForIndex(pageIndex)
            },
            onBlankClicked = {
                editorViewModel.emitCurrentState()
            }
        )

        binding.previewPager.run {
            adapter = previewAdapter
            // Inside with, this is the computed padding. It is applied left and right, and the
            // existing top and bottom padding are kept.
            with(getPreviewPadding()) {
                setPadding(this, paddingTop, this, paddingBottom)
            }

            val maxDegreesOfPage = 0.2f
            val isCircular = false
            previewLayoutManager = ScaleLinearLayoutManager(
                this@MultiPageEditorActivity,
                RecyclerView.HORIZONTAL,
                false,
                maxDegreesOfPage,
                isCircular
            )

            layoutManager = previewLayoutManager
            // This listener is removed again in onDestroy.
            addOnScrollListener(pageScrollListener)

            // A tap on empty pager space leaves the screen the same way Back does.
            addOnItemTouchListener(EmptyAreaTapListener {
                editorViewModel.emitCurrentState()
            })
        }
    }

    private fun showDiscardDialog() {
        val buttonColor = R.color.multipage_dialog_button
        AlertDialog.Builder(this)
            .setTitle(R.string.multipage_discard_title)
            .setMessage(R.string.multipage_discard_message)
            .setPositiveButton(R.string.multipage_discard_confirm) { _, _ ->
                editorViewModel.emitCurrentState()
            }
            .setNegativeButton(R.string.multipage_discard_cancel) { dialog, _ ->
                dialog.cancel()
            }
            .create()
            .applyStyle()
            .setButtonColors(buttonColor, buttonColor)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MultiPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Links this activity's scope to the multi-page scope so the view model and its
        // dependencies can be resolved. It must run before bindControls and observeViewModel touch
        // editorViewModel.
        scope.linkTo(
            createMultiPageScope(this)
        )

        logDebugWithTag("Enter MultiPageEditorActivity with page: $pageIndex", "MultiPageCollage")

        bindControls()
        observeViewModel()
    }

    override fun onDestroy() {
        // Disposes every subscription so no stream callback touches the binding after destroy.
        // clear leaves the composite usable.
        disposables.clear()

        binding.previewPager.removeOnScrollListener(pageScrollListener)

        super.onDestroy()
    }

    /**
     * super is not called, so Back does not close the screen directly. Closing waits for
     * pageResults.
     */
    override fun onBackPressed() {
        editorViewModel.emitCurrentState()
    }


    /**
     * Called by the view model for each reorder step. It gives haptic feedback, then moves the
     * item in the thumbnail adapter.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        binding.recyclerPageThumbnail.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

        thumbnailAdapter.movePage(fromPosition, toPosition)
    }

    /**
     * Moves the checked state from the adapter's selectedIndex to position. Only view holders that
     * are currently laid out are updated, because an off-screen position yields no holder and the
     * safe cast then skips it.
     */
    override fun onItemDismissed(position: Int) {
        fun selectItem(index: Int, selected: Boolean) {
            binding.recyclerPageThumbnail
                .findViewHolderForAdapterPosition(index)
                .let { it as? CollagePageThumbnailViewHolder }
                ?.setChecked(selected)
        }

        val previousIndex = thumbnailAdapter.selectedIndex
        selectItem(previousIndex, false)
        selectItem(position, true)
    }

    companion object {
        private const val EXTRA_PAGE_INDEX = "arg_page_index"

        /**
         * Stores the page index under the same key that pageIndex reads.
         */
        fun createIntent(context: Context, pageIndex: Int): Intent {
            return Intent(context, MultiPageEditorActivity::class.java).apply {
                putExtra(EXTRA_PAGE_INDEX, pageIndex)
            }
        }
    }
}
