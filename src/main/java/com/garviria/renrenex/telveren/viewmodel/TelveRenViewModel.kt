/*
 * A ViewModel that routes a tap on a collage item to one outcome: a no-internet notice, a backup
 * prompt, a refresh, a fetch, a video callback or a cloud deletion. It tracks login state and
 * derives whether the cloud collage list is empty. Both deletion paths signal the screen through
 * completionEvent. Rx subscriptions go into one CompositeDisposable that is cleared when the
 * ViewModel is cleared.
 */
package com.garviria.renrenex.telveren.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import collage3.MyCollageItem
import com.garviria.renrenex.telveren.domain.CollageRepositoryViewModel
import com.garviria.renrenex.telveren.domain.CollageSelectionManager
import com.garviria.renrenex.telveren.domain.LoginState
import com.garviria.renrenex.telveren.domain.UserAuthManager
import com.garviria.renrenex.telveren.repository.BackupDialogView
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.android.livedata.map2
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.toLiveData
import connectivity.NetworkState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class TelveRenViewModel(
    private val collageRepository: CollageRepository2,
    private val cloudCollageRepository: TelveRenRepository,
    private val telveRenInteractor: CollageSelectionManager,
    private val loginStatusInteractor: UserAuthManager,
    private val updateCloudCollagesHelper: CollageRepositoryViewModel,
    private val phoneStatusRepository: NetworkState,
    private val telveRenSetting: BackupDialogView
) : ViewModel() {

    /**
     * Written only by the auth stream subscription in init, so it stays false until that stream
     * first emits.
     */
    private var isAuthorized = false

    /**
     * True when the badge count is zero or negative; the value stays null until the count stream
     * emits.
     */
    val cloudCollagesEmpty: LiveData<Boolean> =
        updateCloudCollagesHelper
            .getBadgeCount()
            .toLiveData()
            .map2 { it!! <= 0 }

    /**
     * Assigned through value, which LiveData only allows on the main thread.
     */
    val completionEvent = MutableLiveData<Unit>()

    private val disposables = CompositeDisposable()

    init {
        loginStatusInteractor
            .authStateObservable
            .subscribe {
                isAuthorized =
                    when (it) {
                        LoginState.Authorized -> true
                        else -> false
                    }
            }.addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the auth subscription and every subscription added by fetchCollage.
        disposables.clear()
    }

    fun deleteCollage(collageId: Long) {
        // Marks the backup as in progress before deleting; nothing in this class resets it.
        telveRenSetting.setBackupInProgress(true)
        cloudCollageRepository.deleteCollages(listOf(collageId))
        telveRenInteractor.emitRetryFrom(TelveRenPagerViewModel.ActionButtonType.ActionButton)
        completionEvent.value = Unit
    }

    fun fetchCollage(collageId: Long): Disposable =
        collageRepository
            .deleteCollage(collageId)
            .subscribeIoObserveMainSingle()
            .doFinally {
                // doFinally runs after both success and error, so completion is signalled either
                // way.
                completionEvent.value = Unit
            }
            .subscribe()
            .addTo(disposables)

    /**
     * The checks run in order and the first match wins. For example, an online, authorized item
     * with pageCount 2 and hasVideo true reaches triggerFetch, never onHasVideo.
     */
    fun onCollageSelected(myCollageItem: MyCollageItem, onHasVideo: () -> Unit) {
        if (myCollageItem.collageDetail == MyCollageItem.CollageDetail.Updated) {
            return
        }

        if (!phoneStatusRepository.isConnected()) {
            telveRenInteractor.emitType(TelveRenPagerViewModel.NoticeType.NoInternet)
        } else if (!isAuthorized) {
            telveRenInteractor
                .emitBackupFrom(TelveRenPagerViewModel.ActionButtonType.ActionButton)
        } else if (cloudCollagesEmpty.value == true && myCollageItem.collageDetail != MyCollageItem.CollageDetail.DeviceOnly) {
            telveRenInteractor.triggerRefresh()
        } else if (myCollageItem.pageCount > 1) {
            telveRenInteractor.triggerFetch()
        } else if (myCollageItem.hasVideo) {
            onHasVideo()
        } else {
            // Only single-page items without video reach deletion.
            deleteCollage(myCollageItem.id)
        }
    }

    fun onCollageEdit(myCollageItem: MyCollageItem) {
        telveRenInteractor.emitRemovedItem(myCollageItem)
    }

    fun onCollageRemove(myCollageItem: MyCollageItem) {
        telveRenInteractor.emitCollageItem(myCollageItem)
    }
}
