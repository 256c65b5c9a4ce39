/*
 * Combines the local-model state, the remote-model state and an optional picked result into one
 * ordered list of cutout options. Callers write progress into the matching live data through
 * liveDataFor, and submitEditedCut records a re-edited cut. The states list then feeds emptyEvents
 * and isLoading, so every change to either model or to the result is seen by both.
 */
package com.garviria.renrenex.cutout.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.util.android.livedata.combineLatest3
import com.garviria.util.android.livedata.map2
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.toOpt
import cutout.params.AutoCut
import io.reactivex.subjects.PublishSubject

class CutoutModelStore {

    enum class Algorithm(
        val label: String,
        val eventParam: String,
    ) {

        LocalModel(
            label = "Local",
            eventParam = "ml_local",
        ),

        RemoteModel(
            label = "Server",
            eventParam = "ml_api",
        ),

        Edited(
            label = "Re-Edit",
            eventParam = "re_edit",
        ),
    }

    /**
     * optionOrder ranks states for display: ErrorState 0, LoadingState 1, IdleState 2 and
     * ResultState 3.
     */
    sealed class CutoutState(
        val algorithm: Algorithm,
        val optionOrder: Int,
    ) {

        class ErrorState(
            algorithm: Algorithm,
            val canRetry: Boolean,
        ) : CutoutState(algorithm, 0)

        class LoadingState(
            algorithm: Algorithm,
        ) : CutoutState(algorithm, 1)

        class IdleState(
            algorithm: Algorithm,
        ) : CutoutState(algorithm, 2)

        class ResultState(
            algorithm: Algorithm,
            val result: AutoCut,
        ) : CutoutState(algorithm, 3)

    }

    val algorithmSubject: PublishSubject<Algorithm> = PublishSubject.create()

    val resultLiveData = MutableLiveData(Opt.empty<CutoutState>())

    val localModelState =
        MutableLiveData<CutoutState>(CutoutState.IdleState(algorithm = Algorithm.LocalModel))

    val remoteModelState =
        MutableLiveData<CutoutState>(CutoutState.IdleState(algorithm = Algorithm.RemoteModel))

    /**
     * Example: local is Idle (order 2), remote is Loading (order 1) and an Edited result exists
     * (order 3), so the list becomes the result, then local, then remote. If local and remote are
     * both Idle, remote comes first because RemoteModel has the higher ordinal.
     */
    val states: LiveData<List<CutoutState>> = combineLatest3(
        localModelState,
        remoteModelState,
        resultLiveData,
    ).map2 { (localState, remoteState, result) ->
        // Highest option order first, ties broken by algorithm ordinal (descending)
        val reorder = compareBy<CutoutState>(
            CutoutState::optionOrder,
            { it.algorithm.ordinal },
        ).reversed()
        // Only a ResultState held in resultLiveData is added; any other state stored there is
        // ignored.
        val selectedState = result.valueOrNull as? CutoutState.ResultState
        // After sorting, errors with canRetry false are dropped from the list.
        mutableListOf<CutoutState>().apply {
            add(localState)
            if (selectedState != null) {
                add(selectedState)
            }
            add(remoteState)
        }.sortedWith(reorder).filterNot { it is CutoutState.ErrorState && !it.canRetry }
    }

    /**
     * Local and remote states are always added, so the list is empty only when both are errors
     * that cannot be retried and no result is held.
     */
    val emptyEvents = states.toObservable()
        .filter { it.isEmpty() }
        .map { }

    val editedResult = MutableLiveData(Opt.empty<Algorithm>())

    // Loading while no result is present and at least one option is still idle
    val isLoading = states.map2 {
        when {
            // Any result ends loading, even while another option is still idle.
            it.any { state -> state is CutoutState.ResultState } -> false
            else -> it.any { state -> state is CutoutState.IdleState }
        }
    }

    /**
     * Edited has no live data of its own, so asking for it throws.
     */
    fun liveDataFor(algorithm: Algorithm) = when (algorithm) {
        Algorithm.LocalModel -> localModelState
        Algorithm.RemoteModel -> remoteModelState
        Algorithm.Edited -> error("edited option shouldn't be updated")
    }

    fun getEditedEventParam(): String {
        // Gives an empty string until submitEditedCut has run.
        return editedResult.value?.valueOrNull?.eventParam ?: ""
    }

    /**
     * resultLiveData is set before editedResult, so states already holds the edited result when
     * observers of editedResult react.
     */
    fun submitEditedCut(inputCut: AutoCut) {
        val result = Algorithm.Edited
        val cut = CutoutState.ResultState(result, inputCut)
        resultLiveData.setValue(cut.toOpt())
        editedResult.setValue(result.toOpt())
    }
}
