/*
 * Shows font tags as tabs over a ViewPager2 of font pages, driven by a FontPickerPresenter that
 * arrives through bind. bind stores the presenter, installs the tab listener and the analytics
 * stream, then subscribes to the presenter's tag/selection, loading and error streams on the main
 * thread. Those subscriptions are tied to destroySubject, so release ends them all at once. Tab
 * choices flow through positionSubject to analytics, while font clicks from the adapter flow back
 * into the presenter's selectedFont, which needs bind to have run first.
 */
package com.garviria.renrenex.textpicker

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import textpicker.binding.TabPagerBinding
import collage.CollageScrap
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.textpicker.widget.FontPickerPresenter
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.bindTo
import com.garviria.util.rxutil.observeMainCompletable
import com.garviria.util.rxutil.zipWith
import com.garviria.util.ServiceLocator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import fonts.FontTag
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import ui.popup.PopupDialogFragment
import com.garviria.widget.picker.PickerView
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class FontPickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), PickerView {

  // region initialize view
  private val binding: TabPagerBinding = TabPagerBinding.inflate(LayoutInflater.from(context), this, true)
  private val destroySubject = CompletableSubject.create()
  /**
   * Holds the fixed picker height in pixels from picker_fixed_height, which observePosition
   * exposes.
   */
  private var sizeSubject = ValueSubject(resources.getDimensionPixelSize(R.dimen.picker_fixed_height))
  private val positionSubject = PublishSubject.create<Int>()

  private val eventSender: AnalyticsEvents by ServiceLocator.lazyGet()
  private val adapter = FontTagPagerAdapter(::onFontClicked)
  private lateinit var widget: FontPickerPresenter
  /**
   * Last selected tab index, compared with each new selection to choose between an instant page
   * jump and normal paging.
   */
  private var selectedPosition = 0
  // endregion

  private val disposable = CompositeDisposable()

  private var tabLayoutMediator: TabLayoutMediator? = null


  // region no internet dialog
  private val noInternetDialog = AlertDialog.Builder(context)
    .setView(R.layout.no_internet_dialog)
    .setCancelable(false)
    .create()
    .apply {
      this.context.theme.applyStyle(R.style.Theme_RenreNex_AlertDialog, true)
    }
  // endregion


  init {
    binding.apply {
      viewPager.adapter = adapter
      // ViewPager2 keeps up to 8 pages on each side of the current one alive.
      viewPager.offscreenPageLimit = 8
    }
  }

  private fun bindWidgetStreams() {
    // Tabs are rebuilt and the list resubmitted only when the tag list differs from the adapter's
    // current list, so a new selection alone just moves to its tab.
    widget.tags.zipWith(widget.selection)
      .observeOn(AndroidSchedulers.mainThread())
      .bindTo(destroySubject) { (tags, select) ->
        if (adapter.currentList != tags) {
          populateTabs(tags)
          adapter.submitList(tags)
        }

        scrollToTagId(select.tag.id)
      }

    widget.loading
      .observeOn(AndroidSchedulers.mainThread())
      .bindTo(destroySubject) { isLoading ->
        if (isLoading) {
          // The dialog cannot be cancelled by the user, so it stays until loading reports false or
          // release runs.
          noInternetDialog.show()
        } else {
          noInternetDialog.dismiss()
        }
      }

    widget.errors
      .observeOn(AndroidSchedulers.mainThread())
      .bindTo(destroySubject) {
        // Only a ConnectException shows the popup; every other error is ignored here.
        if (it is ConnectException) showNoInternetToast()
      }
  }

  private fun onFontClicked(item: FontListItem) {
    // Relies on bind having set the lateinit widget before any font is clicked.
    widget.selectedFont.accept(item)
  }

  private fun scrollToTagId(tagId: Long?) {
    // Yields -1 when tagId is null or matches no tag, and that case skips tab selection.
    val selectedPosition = adapter.currentList.indexOfFirst { tagId != null && it.id == tagId }
    val currentTabIndex = binding.tabLayout.selectedTabPosition
    if (selectedPosition >= 0 && currentTabIndex != selectedPosition) {
      // Returns if the tab count has not caught up with the adapter list.
      val tabAt = binding.tabLayout.getTabAt(selectedPosition) ?: return
      binding.tabLayout.selectTab(tabAt)
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  private fun setupTabs() {
    adapter.widget = widget

    // when select tab, the text color changes
    binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        updateTabTextStyle(tab, true)

        if (tab != null) {
          val position = tab.position
          // if the position is too far, we change without smooth state
          if (abs(position - selectedPosition) > 1) {
            binding.viewPager.setCurrentItem(position, false)
          }
          selectedPosition = position
          positionSubject.onNext(position)
        }
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTabTextStyle(tab, false)
      }

      override fun onTabReselected(tab: TabLayout.Tab?) {}
    })

    // report target visible tab
    @Suppress("CheckResult")
    positionSubject
      .skip(300, TimeUnit.MILLISECONDS)
      .map { Opt(adapter.currentList.getOrNull(it)?.name) }
      .distinctUntilChanged()
      .bindTo(destroySubject) {
        // Positions emitted within 300 ms of subscribing are dropped, repeated names are
        // suppressed, and tags without a name send no event.
        eventSender.previewFontCategory(it.value ?: return@bindTo)
      }
  }

  private fun showNoInternetToast() {
    // Needs the hosting activity's fragment manager to show the popup.
    val fragmentManager = (context as FragmentActivity?)?.supportFragmentManager ?: return
    val noInternetFragment = PopupDialogFragment(
            R.layout.no_internet_popup,
            R.dimen.no_internet_popup_width,
            R.dimen.no_internet_popup_height
    )
    noInternetFragment.show(fragmentManager, "No Internet Toast")
    // Each popup has its own dismissal timer. The popup closes 1200 ms after it is shown.
    val timer = Completable.timer(1200, TimeUnit.MILLISECONDS)
      .observeMainCompletable()
      .subscribe {
        noInternetFragment.dismiss()
      }
    // Keeping the timer here lets release cancel any dismissal still pending.
    disposable.add(timer)
  }

  private fun populateTabs(tags: List<FontTag>) {
    with(binding.tabLayout) {
      // Tabs are rebuilt to match the new tag count before the mediator is attached again.
      removeAllTabs()
      for (index in 0 until tags.size) {
        addTab(newTab())
      }
    }
    // The previous mediator is detached first so only one mediator syncs the tabs with the pager.
    tabLayoutMediator?.detach()
    tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
      tab.setCustomView(R.layout.widget_tab_chip)
      // Uses the tag list from this call, so the names match the list just submitted.
      tab.text = tags[position].name
    }.also {
      it.attach()
    }
  }

  private fun updateTabTextStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
    // Returns when the tab has no custom view or text1 view yet.
    val textView = tab?.customView?.findViewById<TextView>(android.R.id.text1) ?: return
    val color = textView.resources.getColor(
      if (isSelected) {
        R.color.basicSubColor
      } else {
        R.color.basicColorTranslucent
      },
      textView.context?.theme
    )
    textView.setTextAppearance(
      if (isSelected) {
        R.style.TextContent_Caption2
      } else {
        R.style.TextContent_Caption2_Translucent
      }
    )
    textView.setTextColor(color)
  }

  override fun release() {
    // Completing destroySubject ends every bindTo subscription, and disposing the composite
    // cancels pending popup timers.
    destroySubject.onComplete()
    disposable.dispose()
    noInternetDialog.dismiss()
    tabLayoutMediator?.detach()
  }

  override fun bind(widget: CollageScrap) {
    // Any CollageScrap other than a FontPickerPresenter makes this cast throw a
    // ClassCastException.
    this.widget = (widget as FontPickerPresenter)
    setupTabs()
    bindWidgetStreams()
  }

  override fun unbind() {
    //do nothing
  }

  /**
   * Emits the fixed picker height held by sizeSubject.
   */
  override fun observePosition(): Observable<Int> = sizeSubject.observe()

  companion object
}
