/*
 * Popup panel of extra adder-bar actions, made of a horizontal list plus fixed buttons. The action
 * buttons hand their action to the bound AdderBarWidget and then close the popup by setting the
 * widget's isMorePopupShowing to false. bind must run before any click, because the widget is held
 * in a lateinit field. bind subscribes to the widget's actions and popup flag, and one shared
 * stream feeds both the page-editor icon and the list items. updateLayoutSize sizes the panel and
 * caps the list width on wide screens, and animateShowing animates the layout change.
 * Subscriptions live in one CompositeDisposable that is disposed when the view is detached.
 */
package com.garviria.renrenex.editor.view.menu

import adder.AdderBarMoreAdapter
import adder.AdderItem
import adder.AdderItemClickListener

import share.ShareRecorder

import android.content.Context
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager

import com.garviria.util.ServiceLocator
import com.garviria.util.rxutil.RxUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import adderbar.AdderBarAction
import adderbar.AdderBarWidget
import adderbar.FirstOptionAction
import adderbar.FourthOptionAction
import adderbar.ItemAction
import adderbar.PageEditorAction
import adderbar.SecondOptionAction
import adderbar.ThirdOptionAction

import res.DimenRes
import res.DrawableRes

import databinding.AdderBarMorePopupBinding

class AdderBarMorePopupView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Set only by bind; reading it earlier, as every click handler and hideMorePopup does, throws
    // UninitializedPropertyAccessException.
    private lateinit var adderBarWidget: AdderBarWidget

    private val service = ServiceLocator.get<ShareRecorder>()

    private val disposables = CompositeDisposable()

    private val binding = AdderBarMorePopupBinding.inflate(LayoutInflater.from(context), this, true)
    private val listView = binding.listView

    // Properties initialize in declaration order, so binding and listView exist before this
    // adapter, and the adapter exists before init runs setupList. itemClickListener is a getter,
    // so it is usable here although declared below, and each read builds a new listener object.
    private val adapter = AdderBarMoreAdapter(itemClickListener)

    init {
        setupList()
        setupClickListeners()
    }

    private val itemClickListener: AdderItemClickListener
        get() = object : AdderItemClickListener {
            override fun onItemClick(item: AdderItem) {
                performAction(item.action)
            }
        }

    private fun setupClickListeners() {
        binding.layoutMorePopup.setOnClickListener { hideMorePopup() }
        binding.closeButton.setOnClickListener { hideMorePopup() }
        binding.editPageButton.setOnClickListener {
            // If the actions value is null or holds no PageEditorAction, the click returns early
            // and the popup stays open.
            val editPage = adderBarWidget
                .actions
                .value
                ?.firstOrNull { it is PageEditorAction }
                ?: return@setOnClickListener

            performAction(editPage)
        }
        binding.firstOptionButton.setOnClickListener { performAction(FirstOptionAction) }
        binding.secondOptionButton.setOnClickListener { performAction(SecondOptionAction) }
        binding.thirdOptionButton.setOnClickListener { performAction(ThirdOptionAction) }
        binding.fourthOptionButton.setOnClickListener { performAction(FourthOptionAction) }
    }

    private fun setEditorIcon(pageEditor: PageEditorAction?) {
        pageEditor ?: return
        binding.editPageButton.ctaButton.imageView.setImageDrawable(
            AdderBarView.pageEditorIcon(context, pageEditor).drawable
        )
    }

    private fun setSeasonalIcon(isSeasonalIconOngoing: Boolean) {
        binding.thirdOptionButton.ctaButton.imageView.setImageResource(
            if (isSeasonalIconOngoing) DrawableRes.seasonalIconOn else {
                DrawableRes.seasonalIconOff
            }
        )
    }

    private fun hideMorePopup() {
        adderBarWidget.isMorePopupShowing.value = false
    }

    // Every selected action also closes the popup, after the widget has been told of it.
    private fun performAction(action: AdderBarAction) {
        adderBarWidget.onActionSelected(action)
        hideMorePopup()
    }

    private fun setupList() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
    }

    fun animateShowing(showing: Boolean) {
        val set = ConstraintSet()
        val root = binding.root
        val cs = binding.guideAdderBarMorePopupTop
        val cs2 = binding.guideAdderBarMorePopupLeft

        set.r(root)

        if (showing) {
            set.Y(cs.id, height)
            set.X(cs2.id, 0)
        } else {
            set.Y(cs.id, 0)
            set.Y(cs2.id, 1)
        }

        set.k(root)

        // ChangeBounds animates the bounds changes with a mild overshoot over 462 ms. Any
        // exception thrown while starting the transition is ignored.
        val transition = ChangeBounds().apply {
            interpolator = OvershootInterpolator(0.5f)
            duration = 462
        }

        try {
            TransitionManager.beginDelayedTransition(root, transition)
        } catch (ignored: Exception) {
        }
    }

    fun updateLayoutSize(screenWidth: Int, height: Int) {
        val k = binding.layoutMorePopup
        // Throws if the panel's parent does not give it FrameLayout params; the two
        // ConstraintLayout casts below throw the same way.
        val llp = k.layoutParams as? FrameLayout.LayoutParams
            ?: throw IllegalArgumentException(" cannot be casted to ")
        llp.height = height
        k.layoutParams = llp

        val c = binding.buttonGroupContainer
        val clp = c.layoutParams as? ConstraintLayout.LayoutParams
            ?: throw IllegalArgumentException(" cannot be casted to ")
        clp.width = screenWidth
        clp.height = height
        c.layoutParams = clp

        val maxWidthPx = context.resources.getDimension(DimenRes.maxContentWidth)
        val guidelineMargin = context.resources.getDimension(DimenRes.guidelineMargin)
        var c2Width = screenWidth.toFloat()
        var c2RightMargin = 0f

        // Only screens wider than the max content width change the guideline and the list.
        // Example: a screenWidth of 1200 px and a max of 800 px give a 200 px right margin, a
        // guideline end of 200 plus guidelineMargin, and a list width of 1000 px. At or below the
        // max, neither is touched.
        if (c2Width > maxWidthPx) {
            c2RightMargin = (c2Width - maxWidthPx) / 2
            binding.guideline.setGuidelineEnd((c2RightMargin + guidelineMargin).toInt())
            c2Width -= c2RightMargin
            val rlp = binding.listView.layoutParams as? ConstraintLayout.LayoutParams
                ?: throw IllegalArgumentException(" cannot be casted to ")
            rlp.width = c2Width.toInt()
            binding.listView.layoutParams = rlp
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once disposed, the composite disposes anything added later, so a bind after detach
        // leaves no live subscriptions.
        disposables.dispose()
    }

    fun bind(adderBarWidget: AdderBarWidget) {
        this.adderBarWidget = adderBarWidget

        // share() lets both subscribers below use one upstream subscription instead of subscribing
        // to the widget twice.
        val sharedLivedata =
            RxUtils.takeWhen(
                adderBarWidget.actions.asObservable(),
                adderBarWidget.isMorePopupShowing.asObservable()
            )
                .share()

        val sharedEditorLivedata = RxUtils.mapNotNull(sharedLivedata) { actions ->
            actions.filterIsInstance<PageEditorAction>().firstOrNull()
        }
        sharedEditorLivedata.subscribe { setEditorIcon(it) }.addTo(disposables)

        // Only ItemAction entries become list rows.
        val buttonActionLivedata = sharedLivedata.map { actions ->
            actions.filterIsInstance<ItemAction>()
        }
        buttonActionLivedata.subscribe { buttonActions ->
            val isSeasonalIconOngoing = adderBarWidget.isSeasonalIconOngoing
            val items = buttonActions.map { action ->
                AdderBarView.actionItem(context, action, isSeasonalIconOngoing)
            }

            adapter.submitList(items)
            setSeasonalIcon(isSeasonalIconOngoing)
        }.addTo(disposables)
    }

    companion object
}
