/*
 * Derives backup-status streams from the repository's collage list, treating a collage that is not
 * terminal as still backing up and a terminal one as finished. Each property builds a new chain on
 * observeCollages when it is read, and distinctUntilChanged drops repeated values.
 */
package com.garviria.renrenex.telveren.repository

import androidx.lifecycle.LiveData
import collage3.BackupCollageStatus
import com.garviria.renrenex.telveren.domain.selectById
import com.garviria.util.rxutil.pairwise
import com.garviria.util.rxutil.toLiveData
import com.garviria.util.rxutil.toSignal
import io.reactivex.Observable

/**
 * Starts with an empty set so subscribers get a value before the first collage list arrives.
 */
val TelveRenRepository.backingUpCollageIdSet: Observable<Set<Long>>
  get() = observeCollages()
    .map { collages ->
      collages.filterNot { it.isTerminal }.map { it.collageId }.toSet()
    }
    .startWith(Observable.just(setOf()))
    .distinctUntilChanged()

/**
 * Emits the number of unfinished collages paired with the first one's thumbnail, or 0 to "" when
 * none are unfinished. For example, three unfinished collages give 3 paired with the first one's
 * thumbnailUrl.
 */
val TelveRenRepository.backingUpCollages: Observable<Pair<Int, String>>
  get() = observeCollages()
    .map { collages ->
      collages.filterNot { it.isTerminal }
        .takeIf { it.isNotEmpty() }
        ?.let { collages ->
          collages.size to collages.first().thumbnailUrl
        } ?: 0 to ""
    }
    .startWith(0 to "")
    .distinctUntilChanged()

/**
 * Signals only when the number of terminal collages differs between two consecutive lists.
 */
val TelveRenRepository.backupCountChanged: Observable<Unit>
  get() = observeCollages()
    .pairwise()
    .filter { (prev, curr) ->
      prev.count { it.isTerminal } != curr.count { it.isTerminal }
    }
    .distinctUntilChanged()
    .toSignal()

/**
 * Emits the terminal collages that were not in the previous list's terminal collages, compared
 * with `in`.
 */
val TelveRenRepository.backupFinishedStatuses: Observable<List<BackupCollageStatus>>
  get() = observeCollages()
    .map { collages -> collages.filter { it.isTerminal } }
    .pairwise()
    .map { (prevFinishedCollages, currFinishedCollages) ->
      currFinishedCollages!!.filterNot { it in prevFinishedCollages }
    }
    .distinctUntilChanged()

/**
 * Maps the progress of the collage with this local id into LiveData.
 */
fun TelveRenRepository.getBackupProgress(localId: Long): LiveData<Float> {
  return observeCollages().selectById(localId)
    .map { it.progress }
    .toLiveData()
}
