/*
 * Adds an Rx extension that reduces each emitted list of backup statuses to the status for one
 * collage id with the latest start time.
 */
@file:JvmName("CollageFilters")

package com.garviria.renrenex.telveren.domain

import collage3.BackupCollageStatus
import io.reactivex.Observable
import util.ComparableUtil

/**
 * Select a BackupCollageStatus by collage id, preferring the one with the latest start time.
 */
fun Observable<List<BackupCollageStatus>>.selectById(
    id: Long
): Observable<BackupCollageStatus> {
    // A list without that id emits nothing, and distinctUntilChanged suppresses an equal status
    // sent again by a later list.
    return this
        .flatMap { collageStatuses ->
            val collageStatus = collageStatuses
                .sortedWith(DescendingByDateComparator())
                .firstOrNull { it.collageId == id }
            if (collageStatus == null) Observable.empty() else Observable.just(collageStatus)
        }
        .distinctUntilChanged()
}

private class DescendingByDateComparator : Comparator<BackupCollageStatus> {
    override fun compare(o1: BackupCollageStatus, o2: BackupCollageStatus): Int {
        // The operands are swapped so newer start times sort first. sortedWith is stable, so ties
        // keep their list order.
        return ComparableUtil.compare(o2.startTime, o1.startTime)
    }
}
