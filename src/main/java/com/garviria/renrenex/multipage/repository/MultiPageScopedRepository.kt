/*
 * Declares the storage contract for the per-page editing states of a multi-page collage. It offers
 * a synchronous snapshot and an observable stream of the state list, plus index-based add, insert,
 * remove, update and move operations and a persist step. Several mutations return Completable, so
 * callers can chain them, as the editor helper chains updateStateAt with persist.
 */
package com.garviria.renrenex.multipage.repository

import app.drasalor.CollageEditingState
import com.garviria.util.rxutil.Opt
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Use this repository for multiple page feature
 *
 */
interface MultiPageScopedRepository {

    val states: List<CollageEditingState>

    fun observeStates(): Observable<List<CollageEditingState>>

    fun addState(collageEditingState: CollageEditingState): Completable

    fun insertStateAt(index: Int, collageEditingState: CollageEditingState): Completable

    fun removeStateAt(index: Int): Completable

    fun removeById(id: Long)

    /**
     * Update a state at a specific index.
     */
    fun updateStateAt(index: Int, newState: CollageEditingState): Completable

    fun getStateAt(index: Int): Maybe<CollageEditingState>

    fun moveState(startIndex: Int, endIndex: Int)

    fun persist(): Completable

    fun stop()
}
