/*
 * Listens to a stream of optional parent collage ids and turns each one into experiment parameters
 * held in five BehaviorSubjects. start subscribes on the IO scheduler, so each emission, its
 * template lookup and the pushes into the subjects all run on that thread. stop drops the
 * subscription. Because the subjects replay their latest value, observers that attach later still
 * receive the current parameters.
 */
package com.garviria.renrenex.editor.widget

import collage.CollageScrap
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.util.experiment.ExperimentTemplates
import com.garviria.util.removeSurrounding
import com.garviria.util.rxutil.Opt
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class ExperimentParamsPresenter(
    private val parentIdObservable: Observable<Opt<String>>,
    private val schedulers: SchedulerProvider,
) : CollageScrap {
    private val disposables = CompositeDisposable()

    val intParam: BehaviorSubject<Int> = BehaviorSubject.create()
    val floatParamA: BehaviorSubject<Float> = BehaviorSubject.create()
    val floatParamB: BehaviorSubject<Float> = BehaviorSubject.create()
    val floatParamC: BehaviorSubject<Float> = BehaviorSubject.create()
    val intParamB: BehaviorSubject<Int> = BehaviorSubject.create()

    private fun applyExperiment(parentCollageId: String?) {
        val parentId = parentCollageId?.removeSurrounding("\"")
        val overriddenData = ExperimentTemplates.findTemplate(parentId)

        if (overriddenData != null) {
            intParam.onNext(overriddenData.effectId)
            floatParamA.onNext(overriddenData.alpha)
            floatParamB.onNext(overriddenData.speed)
            floatParamC.onNext(overriddenData.numberOfLayers)
            intParamB.onNext(overriddenData.color)
        } else {
            // Without a template only intParam receives -1, and the other four subjects keep
            // whatever they last held.
            intParam.onNext(-1)
        }
    }

    override fun start() {
        parentIdObservable
            .observeOn(schedulers.ioScheduler)
            .subscribe {
                applyExperiment(it.valueOrNull)
            }
            .addTo(disposables)
    }

    override fun stop() {
        // clear leaves the CompositeDisposable usable, so start can subscribe again after stop.
        disposables.clear()
    }
}
