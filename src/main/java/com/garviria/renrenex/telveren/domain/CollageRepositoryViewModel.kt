/*
 * Merges login state, the local collage id list, backup-count changes, regained connectivity and
 * manual refresh or reload requests into one debounced trigger carrying a login state. Each
 * trigger restarts the cloud list load, the cloud count fetch and the total count through
 * switchMap, so a newer trigger drops a request still in flight. The badge count is derived from
 * the sync status, the cloud list and the set of ids being backed up. The cached streams replay
 * their items to later subscribers.
 */
package com.garviria.renrenex.telveren.domain

import collage3.CloudCollageInfo
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.backingUpCollageIdSet
import com.garviria.renrenex.telveren.repository.backupCountChanged
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.toUnitSignal
import com.garviria.util.rxutil.withLatestState
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class CollageRepositoryViewModel(
    loginStatusInteractor: UserAuthManager,
    telveRenInteractor: CollageSelectionManager,
    private val cloudCollageRepository: TelveRenRepository,
    private val phoneStatusRepository: NetworkState,
    userIapRepository: PurchaseRepository
) {

    private val loginState: Observable<LoginState> = loginStatusInteractor.authStateObservable
    private val myCollageIds: Observable<List<Long>> = telveRenInteractor.idsStream
    private val cloudSyncSignal: Observable<Unit> = cloudCollageRepository.backupCountChanged
    private val refreshSubject: PublishSubject<Unit> = PublishSubject.create()
    private val reloadSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Emits only when connectivity changes to connected, so repeated connected values and
     * disconnects cause no reload.
     */
    private val phoneConnectedSignal: Observable<Unit> = phoneStatusRepository
        .observeConnectivity()
        .distinctUntilChanged()
        .filter { it }
        .toUnitSignal()

    /**
     * startWith makes the first subscriber trigger a load at once. The 300 ms debounce folds a
     * burst of triggers, such as login and id updates arriving together, into one emission of the
     * paired login state.
     */
    private val updateCloudDataSignal: Observable<LoginState> =
        Observable.merge(
            listOf(
                loginState.toUnitSignal(),
                myCollageIds.toUnitSignal(),
                cloudSyncSignal,
                refreshSubject,
                reloadSubject,
                phoneConnectedSignal
            )
        ).startWith(Unit).withLatestState(loginState).map { it.second }
            .debounce(DELAY_DEBOUNCE_UPDATE_DATA, TimeUnit.MILLISECONDS)
            .cacheWithInitialCapacity(1)

    // second: total count
    private val syncStatus: Observable<Pair<Boolean, Int>> =
        Observables.combineLatest(
            updateCloudDataSignal,
            userIapRepository.subscriptionChanges,
            phoneStatusRepository.observeConnectivity()
        ).switchMap { (loginStatus, isUserVIP, isOnline) ->
            if (!isOnline || loginStatus != LoginState.Authorized) {
                // When offline or not Authorized, the total is reported as 0 and no network call
                // is made.
                return@switchMap Observable.just(Pair(isUserVIP, 0))
            }
            // A failed count is recorded and replaced by 0, so a total is still emitted.
            return@switchMap Observables.zip(
                Observable.just(isUserVIP),
                cloudCollageRepository.countTelveRen()
                    .toObservable()
                    .doOnError(::recordException)
                    .onErrorReturn { 0 }
            )
        }.cacheWithInitialCapacity(1)

    private val cloudCollages: Observable<List<CloudCollageInfo>> =
        updateCloudDataSignal.switchMap { loginStatus -> loadCloudCollages(loginStatus) }.cacheWithInitialCapacity(1)

    private val cloudCollageCount: Observable<Int> =
        updateCloudDataSignal.filter { loginStatus ->
            phoneStatusRepository.isConnected() && loginStatus == LoginState.Authorized
        }.switchMap {
            // The count is the size of the fetched list. A failed fetch becomes -1, which is then
            // filtered out, so an error emits no count at all.
            cloudCollageRepository.fetchCloudCollages()
                .toObservable()
                .map { it.size }
                .doOnError(::recordException)
                .onErrorReturn { -1 }
                .filter { it >= 0 }
        }

    // set<collageId>
    private val localCollageIds: Observable<Set<Long>> =
        cloudCollageRepository.backingUpCollageIdSet

    /**
     * Example: a total of 10, with 4 collages in the cloud and 2 backing up, gives 10 - 4 - 2 = 4.
     */
    private val badgeCount: Observable<Int> =
        Observables.combineLatest(syncStatus, cloudCollages, localCollageIds) { syncStatus, remote, local ->
            syncStatus.second - remote.size - local.size
        }.cacheWithInitialCapacity(1)

    /**
     * Returns an empty list when offline, when the state is anything but Authorized
     * (EmailUnverified included), or when the fetch fails.
     */
    private fun loadCloudCollages(loginState: LoginState): Observable<List<CloudCollageInfo>> {
        if (!phoneStatusRepository.isConnected()) return Observable.just(emptyList())
        return when (loginState) {
            LoginState.Authorized -> cloudCollageRepository.fetchCloudCollages()
                .toObservable()
                .doOnError(::recordException)
                .onErrorReturn { emptyList() }
            else -> Observable.just(emptyList())
        }
    }

    /**
     * Pushes into the same merged trigger as requestRefresh, so both have the same effect after
     * the debounce.
     */
    fun requestReload() {
        reloadSubject.onNext(Unit)
    }

    fun requestRefresh() {
        refreshSubject.onNext(Unit)
    }

    fun getCloudCollageCount() = cloudCollageCount

    fun getCloudCollages() = cloudCollages

    /**
     * Takes a single login state, defaulting to Unauthorized if the stream completes empty, which
     * then yields an empty list.
     */
    fun fetchCloudCollages(): Single<List<CloudCollageInfo>> =
        loginState.first(LoginState.Unauthorized).flatMap { loadCloudCollages(it).firstOrError() }

    fun getBadgeCount() = badgeCount

    fun getSyncStatus() = syncStatus

    companion object {
        /**
         * Milliseconds.
         */
        private const val DELAY_DEBOUNCE_UPDATE_DATA = 300L
    }
}
