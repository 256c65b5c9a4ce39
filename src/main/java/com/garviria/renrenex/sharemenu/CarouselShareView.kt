/*
 * Shows a multi-page collage as a horizontally scrolling carousel for the share menu and exposes
 * the user's actions as Rx streams. setCollage must run first, because it wires the adapter, side
 * padding, layout manager and scroll listener, and it stores the project that launchEditor and the
 * share dialog read. The scroll listener pushes the centred page into changeIndexSubject. The
 * latest value of that subject is used for the editor intent, the dialog and isPlaying. Clicks
 * from the carousel items and from ShareMenuDialogFragment's callbacks feed three PublishSubjects,
 * which the observe methods hand out through hide().
 */
package com.garviria.renrenex.sharemenu

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.multipage.MultiPageViewPager
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import app.binding.ShareMenuBinding
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

internal class CarouselShareView(
        binding: ShareMenuBinding,
        private val activity: FragmentActivity,
) : ShareMenuView {

    private val carouselView: MultiPageViewPager = binding.carouselRecyclerView
    private val requestManager = Glide.with(activity)
    private val clickWatermarkSubject: PublishSubject<kotlin.Unit> = PublishSubject.create<kotlin.Unit>()
    private val clickPreviewSubject: PublishSubject<kotlin.Unit> = PublishSubject.create<kotlin.Unit>()
    private val clickDoneSubject: PublishSubject<kotlin.Unit> = PublishSubject.create<kotlin.Unit>()
    /**
     * Starts at 0, so observePageIndex subscribers get the first page at once, before any scroll
     * has settled.
     */
    private val changeIndexSubject = BehaviorSubject.createDefault(0)
    /**
     * Every item receives the same click subjects, so a tap on any page reaches a single stream.
     * itemScreenWidthPercentage can be read here, above its declaration, because it is a getter
     * with no backing field.
     */
    private val adapter: ShareCarouselAdapter = ShareCarouselAdapter(
            requestManager, activity, itemScreenWidthPercentage,
            clickWatermarkSubject, clickPreviewSubject
    )

    private val itemScreenWidthPercentage: Float
        get() = 0.7f

    /**
     * Pads both sides so the first and last items can sit in the middle. On a 1080 px wide screen,
     * 1080 * (1 - 0.7) / 2 = 162 px on each side, which leaves 756 px (70% of the width) between
     * the paddings.
     */
    private fun getCarouselSidePadding(): Int {
        return (ScreenUtils.getScreenSize(activity).width * (1 - itemScreenWidthPercentage) / 2).toInt()
    }

    private val analytics: AnalyticsEvents = ServiceLocator.get(AnalyticsEvents::class.java)
    private val editorRouter = ServiceLocator.get(EditorProtocol::class.java)
    private var shareDialog: DialogFragment? = null

    /**
     * Set only by setCollage. launchEditor and setWatermarkVisible(true) throw
     * UninitializedPropertyAccessException if they are called before it.
     */
    private lateinit var collageProject: CollageGroup
    /**
     * Recorded by setEditButtonVisible and passed into each new share dialog.
     */
    private var menuVisible: Boolean = false

    private fun launchEditor() {
        analytics.tapShareMenuPreviewEdit()
        val intent = editorRouter.createEditorIntent(activity, collageProject.id, changeIndexSubject.value ?: 0)
        activity.startActivity(intent)
        // Opens the editor on the currently centred page. Finishing this activity afterwards
        // removes the share screen from the back stack.
        activity.finish()
    }


    override fun observePageIndex(): Observable<Int> {
        return changeIndexSubject.hide()
    }

    override fun observePlaybackFinished(): Observable<out Any> {
        return clickDoneSubject.hide().map { }
    }

    override fun isPlaying(): Boolean {
        // Looks up the view holder at the centred position. If that position is not laid out, the
        // lookup returns null, which fails the type check and yields false.
        return carouselView.findViewHolderForAdapterPosition(changeIndexSubject.value ?: 0)
                .let { it is ShareItemViewHolder && it.getIsPreviewPlayVisible() }
    }

    override fun setCollage(collageProject: CollageGroup) {
        carouselView.adapter = adapter
        val padding = getCarouselSidePadding()

        carouselView.setPadding(
                padding,
                carouselView.paddingTop,
                padding,
                carouselView.paddingBottom
        )
        carouselView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        carouselView.addOnScrollListener(scrollListener)

        adapter.submitList(collageProject.collages)

        this.collageProject = collageProject
    }

    override fun release() {
    }

    override fun observeEditClicks(): Observable<out Any> {
        return clickPreviewSubject.hide().map { }
    }

    override fun observeWatermarkClicks(): Observable<out Any> {
        return clickDoneSubject.hide().map { }
    }

    override fun setEditButtonVisible(show: Boolean) {
        adapter.setWatermarkVisible(show)
        menuVisible = show
    }

    override fun setWatermarkVisible(show: Boolean) {
        // true builds and shows a new dialog for the centred page and remembers it. false
        // dismisses only the last stored dialog and does nothing if none was ever shown.
        if (show) {
            val dialogFragment = ShareMenuDialogFragment.newInstance(
                    collageProject.id, changeIndexSubject.value ?: 0, menuVisible
            )
            dialogFragment.show(
                    activity.supportFragmentManager,
                    null
            )
            // Closing the dialog emits on clickDoneSubject, and observePlaybackFinished passes
            // that event on.
            dialogFragment.closeAction = {
                clickDoneSubject.onNext(Unit)
            }
            dialogFragment.watermarkAction = {
                clickWatermarkSubject.onNext(Unit)
            }
            // Editing from the dialog goes through launchEditor, which also finishes the activity.
            dialogFragment.editAction = {
                launchEditor()
            }

            shareDialog = dialogFragment
        } else {
            shareDialog?.dismiss()
        }
    }

    override fun observeCloseClicks(): Observable<out Any> {
        return clickWatermarkSubject.hide().map { }
    }

    override fun onPause() {
        // do nothing
    }

    override fun onResume() {
        // do nothing
    }

    // Publishes the index of the page at the carousel's centre once scrolling stops.
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // Hit-tests the child under the centre point of the RecyclerView. If the
                    // centre falls in a gap between items, no child is found and no index is
                    // published.
                    val viewTouched = recyclerView
                        .findChildViewUnder(
                            recyclerView.width / 2f,
                            recyclerView.height / 2f
                        )

                    viewTouched
                        ?.let {
                            val index = recyclerView.getChildAdapterPosition(it)
                            changeIndexSubject.onNext(index)
                        }
                }
            }
        }
    }
}
