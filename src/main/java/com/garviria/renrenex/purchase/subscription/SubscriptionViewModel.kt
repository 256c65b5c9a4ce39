/*
 * Drives a subscription screen by combining the repository's product ids and fees into a display
 * map of plans, rebuilt whenever either source emits. The chosen plan comes from selectPlan;
 * selectedProductId and selectedPrice fall back to the annual plan while nothing is chosen.
 * Actions passed to performAction are split: enabled ones go to enabledActions, and disabled ones
 * trigger a networkState reading. The repository subscription starts at construction and is
 * disposed in onCleared.
 */
package com.garviria.renrenex.purchase.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import ac.SubscriptionBundleIds
import ac.SubscriptionFees
import com.garviria.renrenex.purchase.iap.repository.SubscriptionRepository
import com.garviria.renrenex.purchase.subscription.PcSubscription.PlanType
import com.garviria.util.android.livedata.filter
import connectivity.NetworkState as PhoneStatusRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import logging.EventLogger

class SubscriptionViewModel(
    private val subscriptionPlanRepository: SubscriptionRepository,
    private val phoneStatusRepository: PhoneStatusRepository,
    private val iLogEvent: EventLogger,
) : ViewModel() {

    /**
     * Insertion order is kept, so observers see the annual plan, then the monthly plan, then the
     * placeholder.
     */
    private val plansById = linkedMapOf<String, SubscriptionPlanUiModel>()
    private val defaultPlan: PlanType = PlanType.Annually

    private val selectedPlanSource = MutableLiveData<PlanType>()
    val selectedPlan: LiveData<PlanType> = selectedPlanSource

    val plans = MutableLiveData<Map<String, SubscriptionPlanUiModel>>()

    private val actionSource = MutableLiveData<Action>()
    val enabledActions: LiveData<Action> = actionSource.filter(ActionEnabledMapper)
    /**
     * Connectivity is read once per disabled action, when that action arrives, and is not tracked
     * between actions.
     */
    val networkState: LiveData<NetworkState> = actionSource.filter(ActionDisabledMapper).map {
        NetworkState(phoneStatusRepository.isConnected())
    }
    val videoFileName: String = "android_vip_popup.webm"
    private var monthlyPrice: String = ""
    private var annualPrice: String = ""

    private val disposables = CompositeDisposable()

    /**
     * Both ids stay empty until the first combined emission reaches updatePlans.
     */
    var productIds: SubscriptionBundleIds = SubscriptionBundleIds("", "")
        private set

    /**
     * With no selection this resolves to Annually and returns the annual bundle id. Any other
     * plan, such as Monthly, returns the monthly bundle id.
     */
    val selectedProductId: String
        get() = selectedPlanSource.value.let { it ?: defaultPlan }.let {
            if (it == PlanType.Annually) productIds.annualBundleId
            else productIds.monthlyBundleId

        }

    /**
     * Both prices stay empty until updatePlans has run, so this returns "" before the first
     * emission.
     */
    val selectedPrice: String
        get() = selectedPlanSource.value.let { it ?: defaultPlan }.let {
            if (it == PlanType.Annually) annualPrice
            else monthlyPrice
        }

    init {
        subscribeToPlans()
    }

    /**
     * Uses setValue, so the call must be made on the main thread.
     */
    fun performAction(action: Action) = actionSource.setValue(action)

    fun selectPlan(plan: PlanType) = selectedPlanSource.setValue(plan)

    override fun onCleared() {
        super.onCleared()
        // Disposing the combined subscription stops later repository emissions from calling
        // updatePlans.
        disposables.clear()
    }

    private fun subscribeToPlans() {
        // Nothing is emitted until both sources have emitted once. After that, each new value is
        // paired with the latest value of the other source. An error is logged and ends the
        // subscription.
        Observables.combineLatest(
            subscriptionPlanRepository.subscriptionSkus.toObservable(),
            subscriptionPlanRepository.subscriptionFees.toObservable()
        )
            .subscribe(
                { updatePlans(it.first, it.second) },
                { iLogEvent.logError(Exception("Failed to get subscription plan", it)) }
            )
            .addTo(disposables)
    }

    private fun updatePlans(
        productIds: SubscriptionBundleIds,
        subscriptionFees: SubscriptionFees
    ) {
        val monthlyId: String = productIds.monthly
        val annualId: String = productIds.annual
        // The ids are stored before the map is rebuilt, so selectedProductId agrees with the plans
        // that are posted next.
        this.productIds = productIds
        val monthlyFee: String = subscriptionFees.monthlyFee
        val monthlyIntroFee: String = subscriptionFees.monthlyIntroductoryFee
        val annualFee: String = subscriptionFees.annualFee
        // The original annual fee goes only into the placeholder entry, never into annualPrice.
        val fakeAnnualFee: String = subscriptionFees.originalAnnualFee
        monthlyPrice = monthlyFee
        annualPrice = annualFee

        // If the monthly and annual ids are equal, the monthly entry replaces the annual one.
        plansById.clear()

        SubscriptionPlanUiModel(annualId, PlanType.Annually, annualFee)
            .let { plansById[it.productId] = it }
        SubscriptionPlanUiModel(monthlyId, PlanType.Monthly, monthlyFee, monthlyIntroFee)
            .let { plansById[it.productId] = it }

        SubscriptionPlanUiModel.createFake(fakeAnnualFee)
            .let { plansById[it.productId] = it }

        // postValue accepts calls from the repository's emitting thread and delivers the value on
        // the main thread.
        plans.postValue(plansById)
    }

    enum class Action {
        BackPressed,
        CloseIcon,
        StartSubscribeIcon,
        Cancel,
        Subscribe,
        AlreadySubscriber;

        /**
         * StartSubscribeIcon is the only disabled action, so it alone produces networkState
         * values.
         */
        fun isEnabled(): Boolean =
            when (this) {
                StartSubscribeIcon -> false
                else -> true
            }
    }

    private object ActionEnabledMapper : (Action) -> Boolean {
        override fun invoke(action: Action): Boolean = action.isEnabled()
    }

    private object ActionDisabledMapper : (Action) -> Boolean {
        override fun invoke(action: Action): Boolean = !action.isEnabled()
    }

    class NetworkState(val hasInternet: Boolean)
}
