/*
 * Holds navigation-menu state that survives configuration changes: a selected title resource as
 * LiveData, plus two RxJava streams of (item, section) pairs. emitItem and emitPage push to
 * separate PublishSubjects exposed read-only via hide(). Subscribers receive only the events sent
 * after they subscribe.
 */
package com.garviria.renrenex.navmenu

import account.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import settingsmenu.MenuItemId
import settingsmenu.SectionId

class NavMenuViewModel : ViewModel() {
    data class AugmentedMenuItemId(val itemId: MenuItemId, val pageId: SectionId)

    private val selectedResId = MutableLiveData(StringRes.defaultSelectedTitle)
    val selectedResIdData: LiveData<Int> = selectedResId

    private val itemSubject = PublishSubject.create<AugmentedMenuItemId>()
    val itemObservable: Observable<AugmentedMenuItemId> = itemSubject.hide()

    private val pageSubject = PublishSubject.create<AugmentedMenuItemId>()
    val pageObservable: Observable<AugmentedMenuItemId> = pageSubject.hide()

    fun emitPage(itemId: MenuItemId, pageId: SectionId) {
        pageSubject.onNext(AugmentedMenuItemId(itemId, pageId))
    }

    fun emitItem(itemId: MenuItemId, pageId: SectionId) {
        itemSubject.onNext(AugmentedMenuItemId(itemId, pageId))
    }

    fun setSelectedResId(resId: Int) {
        val currentId = selectedResId.value
        // Writes only when the id differs or nothing is set, so observers are not re-notified with
        // an equal value.
        if (currentId == null || resId != currentId) {
            selectedResId.value = resId
        }
    }
}
