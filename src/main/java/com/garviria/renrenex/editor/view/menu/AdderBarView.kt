/*
 * A horizontal, collapsible menu bar for the editor. Items come from an EditorMenuPresenter given
 * to bindAdderBarWidget, buildActionItem turns each one into a labelled icon model for
 * AdderMenuAdapter, and taps go back to the presenter's onItemSelected. Rx subjects hold the
 * shared state: scrolledToEnd drives the scroll-to-end button and an analytics event, while
 * toggleRequests is throttled and then flips stateSubject between Expanded and Collapsed as the
 * MotionLayout transition runs. All subscriptions share one CompositeDisposable, which is cleared
 * on detach and rebuilt on the next attach. bindAdderBarWidget must run before any item tap or
 * scroll-to-end tap, since both read the lateinit presenter.
 */
package com.garviria.renrenex.editor.view.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.imagesize.ColorIds
import app.imagesize.DimenIds
import res.DrawableIds
import res.FontIds
import app.imagesize.LayoutIds
import app.imagesize.StringIds
import app.imagesize.ViewIds
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.menu.AddAnimationsAction
import com.garviria.renrenex.editor.menu.AddPhotosAction
import com.garviria.renrenex.editor.menu.AddStickersItem
import com.garviria.renrenex.editor.menu.AddTextItem
import com.garviria.renrenex.editor.menu.ChangeBackgroundAction
import com.garviria.renrenex.editor.menu.ChangeLayoutAction
import com.garviria.renrenex.editor.menu.ChangeStrategyAction
import com.garviria.renrenex.editor.menu.DebugPanelMenuItem
import com.garviria.renrenex.editor.menu.DoodleMenuAction
import com.garviria.renrenex.editor.menu.EditorMenuPresenter
import com.garviria.renrenex.editor.menu.AdderMenuItem
import com.garviria.renrenex.editor.menu.PagesMenuItem
import com.garviria.renrenex.editor.menu.PhotosFromWebAction
import com.garviria.renrenex.editor.menu.SlideshowAction
import com.garviria.renrenex.editor.menu.UnFrozenAction
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.dpToPxFloat
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import photogrid.TextVectorDrawable

class AdderBarView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    // Resolved once at construction and used only to report that the menu was scrolled to its end.
    private val analytics: AnalyticsEvents = ServiceLocator.get()

    // Assigned by bindAdderBarWidget; item clicks, the scroll-to-end button and updateAdapterItems
    // read it unchecked and throw if it is still unset, while onAttachedToWindow checks
    // isInitialized first.
    private lateinit var adderBarWidget: EditorMenuPresenter

    // region Views

    private val motionLayout: MotionLayout
    private val recyclerView: RecyclerView
    private val menuContainer: ConstraintLayout
    private val scrollToEndButton: ImageView
    private val toggleButton: View

    // endregion

    // region Misc

    private val adapter = AdderMenuAdapter(
        listener = object : ItemClickListener {
            // The badge flag is cleared and the list rebuilt before the click is forwarded,
            // because buildActionItem reads that flag to set showBadge on the layout item, so the
            // badge disappears at once.
            override fun onItemSelected(item: AdderMenuUIModel) {
                // If it's layout, hide the layout badge on click
                if ((item.actionModel == ChangeLayoutAction) &&
                    ConfigPrefs.shouldShowLayoutPickerBadge(context)
                ) {
                    ConfigPrefs.setShouldShowLayoutPickerBadge(context, false)
                    updateAdapterItems()
                }

                adderBarWidget.onItemSelected(item.actionModel)
            }
        }
    )

    // Shared by the RecyclerView and its layout-change listener, which asks it for the last
    // completely visible position.
    private val layoutManager: LinearLayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    // Starts false; written by the scroll listener and by the scroll-to-end button, read by
    // subscribeScrolledToEnd.
    private val scrolledToEnd = ValueSubject(false)
    // Fed by the toggle button and by setAdderEnabled; being a PublishSubject, requests sent while
    // detached (no subscriber) are lost, not queued.
    private val toggleRequests = PublishSubject.create<Unit>()
    // Holds the current expansion state and starts Expanded; only the toggle stream writes to it.
    private val stateSubject = BehaviorSubject.createDefault(ExpansionState.Expanded)

    private val disposables = CompositeDisposable()

    // Stays false until the first detach, so the first attach does not repeat the subscriptions
    // init already made, and it is true only while detached after that.
    private var wasDetached = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // canScrollHorizontally(1) is false once no content remains to the right, so the list
            // counts as scrolled to the end.
            val canScrollRight = recyclerView.canScrollHorizontally(1)
            scrolledToEnd.value = !canScrollRight
        }
    }

    enum class ExpansionState {
        Expanded,
        Collapsed;

        fun toggle(): ExpansionState {
            return if (this == Expanded) Collapsed else Expanded
        }
    }

    // hide() keeps callers from pushing states; since it is a BehaviorSubject, a new subscriber
    // gets the current state at once.
    val state: Observable<ExpansionState>
        get() = stateSubject.hide()

    fun setPickerShowing(hasPickerShowing: Boolean) {
        // GONE rather than INVISIBLE, so the bar gives up its layout space while a picker is open.
        visibility = if (hasPickerShowing) View.GONE else View.VISIBLE
    }

    // endregion

    // region Lifecycle methods

    init {
        // Passing this as the root attaches the inflated views to this FrameLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(LayoutIds.view_adder_bar, this)

        // Bind views
        motionLayout = findViewById(ViewIds.adder_motion_layout)
        recyclerView = findViewById(ViewIds.adder_recycler_view)
        menuContainer = findViewById(ViewIds.adder_menu_container)
        scrollToEndButton = findViewById(ViewIds.adder_scroll_to_end_button)
        toggleButton = findViewById(ViewIds.adder_toggle_button)

        // region Set up

        setupRecyclerView(recyclerView)
        setupClickListeners()
        setupToggleStream()

        // endregion
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restores exactly what onDetachedFromWindow removed. The layout-change listener is not a
        // scroll listener, so it survives detach and is not added again.
        if (wasDetached) {
            wasDetached = false
            recyclerView.addOnScrollListener(scrollListener)
            subscribeScrolledToEnd()
            setupToggleStream()
            // Item subscription is made again only if a presenter was bound; otherwise
            // bindAdderBarWidget will make it later.
            if (::adderBarWidget.isInitialized) subscribeItems()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This removes every scroll listener on the RecyclerView, not only scrollListener.
        recyclerView.clearOnScrollListeners()
        // Clears the subscriptions made in init and in bindAdderBarWidget; they are made again on reattach.
        disposables.clear()
        wasDetached = true
    }

    // endregion

    // region Public methods

    fun bindAdderBarWidget(adderBarWidget: EditorMenuPresenter) {
        this.adderBarWidget = adderBarWidget

        // While detached after a previous attach, the subscription is left to onAttachedToWindow,
        // so it never sits in the cleared disposables.
        if (!wasDetached) subscribeItems()
    }

    // Each emitted list is mapped in full and submitted, and the seasonal flag is read again for
    // every emission.
    private fun subscribeItems() {
        adderBarWidget
            .getItems()
            .subscribeValue { items ->
                adapter.submitList(
                    items.map {
                        buildActionItem(the = it, isSeasonalIconExpired = !adderBarWidget.isXmasAssetsEnabled)
                    }
                )
            }
            .addTo(disposables)
    }

    fun setAdderEnabled(isEnabled: Boolean) {
        val resources = context.resources

        // When enabled, the start padding equals the toggle button's width so the first item is
        // not hidden under the button.
        toggleButton.isInvisible = !isEnabled

        val startPadding = if (isEnabled) {
            resources
                .getDimension(DimenIds.adder_toggle_button_width)
                .toInt()
        } else {
            0
        }
        recyclerView.setPadding(startPadding, 0, 0, 0)
        // Shifts the content by the new padding toward the start. For example, if the dimension
        // resolves to 120 px, the padding is 120 and the list scrolls 120 px back; when disabled
        // the shift is 0.
        recyclerView.scrollBy(-startPadding, 0)

        // Disabling while Collapsed sends one toggle to expand again, since the toggle button is
        // now invisible; throttleFirst drops it if another toggle came within the last 300 ms.
        if (!isEnabled && stateSubject.value == ExpansionState.Collapsed) {
            toggleRequests.onNext(Unit)
        }
    }

    // endregion

    // region Private methods

    private fun updateAdapterItems() {
        // Returns without touching the adapter when the presenter has no current item list.
        val items = adderBarWidget.getItems().getValueOrNull() ?: return
        adapter.submitList(
            items.map {
                buildActionItem(the = it, isSeasonalIconExpired = !adderBarWidget.isXmasAssetsEnabled)
            }
        )
    }

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)
        // After each layout, the button hides when the last item is fully visible. For example,
        // with 5 items, a last fully visible position of 4 equals 5 - 1. With an empty adapter,
        // NO_POSITION (-1) equals 0 - 1, so it also hides.
        recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val isAtEnd = layoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1
            scrollToEndButton.isInvisible = isAtEnd
        }

        subscribeScrolledToEnd()
    }

    private fun subscribeScrolledToEnd() {
        // distinctUntilChanged makes the analytics event fire once per arrival at the end, not on
        // every scroll frame.
        scrolledToEnd
            .asObservable()
            .distinctUntilChanged()
            .subscribe {
                // hide button when scrolled to end
                if (it) analytics.adderMenuScrollEnd()
                scrollToEndButton.isInvisible = it
            }
            .addTo(disposables)
    }

    private fun setupToggleStream() {
        // Only the first request in each 300 ms window is handled, so rapid double taps during a
        // transition do not flip the state twice.
        toggleRequests
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe {
                // stateSubject is created with a default, so the fallback only guards the nullable
                // type.
                val currentState = stateSubject.value ?: ExpansionState.Expanded
                if (currentState == ExpansionState.Expanded) {
                    // Collapsing runs the transition to its end state and hides menuContainer
                    // while keeping its space; expanding reverses each step.
                    motionLayout.transitionToEnd()
                    motionLayout.isClickable = false
                    motionLayout.isFocusable = false
                    menuContainer.isInvisible = true
                } else {
                    motionLayout.transitionToStart()
                    motionLayout.isClickable = true
                    motionLayout.isFocusable = true
                    menuContainer.isInvisible = false
                }

                // The new state is published after the transition starts, so observers of state
                // see the state being moved to.
                stateSubject.onNext(currentState.toggle())
            }
            .addTo(disposables)
    }

    private fun setupClickListeners() {
        scrollToEndButton.setOnClickListener {
            // The size comes from the presenter's current list, not from the adapter.
            val itemCount = adderBarWidget.getItems().value.size

            recyclerView.smoothScrollToPosition(itemCount - 1)
            // Set directly instead of waiting for scroll callbacks, so the button hides as soon as
            // it is tapped.
            scrolledToEnd.value = true
        }

        toggleButton.setOnClickListener {
            toggleRequests.onNext(Unit)
        }
    }

    private fun buildActionItem(
        the: AdderMenuItem,
        isSeasonalIconExpired: Boolean
    ): AdderMenuUIModel {
        // The four icons that have seasonal variants are chosen once: true picks the plain icons
        // and false picks the seasonal ones. Callers pass the negation of isXmasAssetsEnabled.
        val stickersIconRes =
            if (isSeasonalIconExpired) DrawableIds.ic_adder_stickers else DrawableIds.ic_adder_stickers_seasonal
        val bgIconRes =
            if (isSeasonalIconExpired) DrawableIds.ic_adder_background else DrawableIds.ic_adder_background_seasonal
        val textIconRes =
            if (isSeasonalIconExpired) DrawableIds.ic_adder_text else DrawableIds.ic_adder_text_seasonal
        val animIconRes =
            if (isSeasonalIconExpired) DrawableIds.ic_adder_animation else DrawableIds.ic_adder_animation_seasonal

        val resources = context.resources

        // This `when` is used as a value with no else branch, so it must cover every AdderMenuItem
        // case; a new menu item won't compile until a branch is added here.
        return when (the) {
            // The label is a literal string, not a string resource, as it also is for the
            // Generator and UnFrozen All items.
            DebugPanelMenuItem -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = "Debug",
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_debug)
                )
            }

            AddPhotosAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_photos),
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_photos)
                )
            }

            PhotosFromWebAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_web_photos),
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_web_photos)
                )
            }

            AddTextItem -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_text),
                    icon = ContextCompat.getDrawable(context, textIconRes)
                )
            }

            AddStickersItem -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_stickers),
                    icon = ContextCompat.getDrawable(context, stickersIconRes)
                )
            }

            ChangeBackgroundAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_background),
                    icon = ContextCompat.getDrawable(context, bgIconRes)
                )
            }

            DoodleMenuAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_doodle),
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_doodle)
                )
            }

            AddAnimationsAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_animations),
                    icon = ContextCompat.getDrawable(context, animIconRes)
                )
            }

            ChangeStrategyAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = "Generator",
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_debug)
                )
            }

            SlideshowAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_slideshow),
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_slideshow)
                )
            }

            is PagesMenuItem -> {
                // With more than one page the count is drawn into a TextVectorDrawable; for
                // example, pageCount 3 shows "3". A count of 1 or less uses the static pages icon.
                val hasMultipleCount = the.pageCount > 1
                if (hasMultipleCount) {
                    // TextVectorDrawable.create returns a nullable value, so in that case the
                    // model is built with a null icon and the styling calls are skipped.
                    AdderMenuUIModel(
                        actionModel = the,
                        label = resources.getString(StringIds.adder_pages),
                        icon = TextVectorDrawable
                            .create(context.resources, DrawableIds.ic_adder_page_count)
                            ?.apply {
                                setTint(context.getColor(ColorIds.page_count_text))
                                loadFont(context, FontIds.page_count_font)
                                setText(the.pageCount.toString())
                                // Moves the drawn count down by 1 dp, converted to pixels.
                                setVerticalOffset(1.dpToPxFloat())
                            }
                    )
                } else {
                    AdderMenuUIModel(
                        actionModel = the,
                        label = resources.getString(StringIds.adder_pages),
                        icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_pages)
                    )
                }
            }

            UnFrozenAction -> {
                AdderMenuUIModel(
                    actionModel = the,
                    label = "UnFrozen All",
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_unfreeze)
                )
            }

            ChangeLayoutAction -> {
                // Read on every build, so once onItemSelected clears the preference, the rebuilt
                // layout item has showBadge false.
                val shouldShowLayoutIconBadge = ConfigPrefs.shouldShowLayoutPickerBadge(context)
                AdderMenuUIModel(
                    actionModel = the,
                    label = resources.getString(StringIds.adder_layout),
                    icon = ContextCompat.getDrawable(context, DrawableIds.ic_adder_layout),
                    showBadge = shouldShowLayoutIconBadge
                )
            }
        }
    }

    // endregion
}
