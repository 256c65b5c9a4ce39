/*
 * Builds one WorkManager one-time request per collage id, each running BackupCollageWorker with
 * the collage id and the matching thumbnail path as input. It then records each request's UUID
 * against its collage id in the repository and enqueues all requests in a single batch.
 */
package com.garviria.renrenex.telveren.repository

import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.workDataOf
import com.garviria.renrenex.repository.CollageThumbnail

internal class BackupEnqueuer(
    private val collageIds: List<Long>,
    private val repository: CollageBackupRepository
) {
    fun enqueueBackupWork(thumbnails: List<CollageThumbnail>) {
        val backups = collageIds
            .map { collageId ->
                val thumbnail = thumbnails.find { t -> t.id == collageId }?.thumbnailPath
                OneTimeWorkRequest
                    .Builder(BackupCollageWorker::class.java)
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .addTag("Backup")
                    .setInputData(
                        workDataOf(
                            "collageId" to collageId,
                            "thumbnail" to thumbnail
                        )
                    )
                    .build()
            }

        val uuids = backups.map { it.id }
        // The backups list was mapped from collageIds in order, so zip pairs each id with its own
        // request. For example, ids [7, 9] give {uuidA→7, uuidB→9}, and a repeated id still gets
        // its own UUID.
        val times = collageIds.zip(uuids).associate { (collageId, uuid) -> uuid to collageId }
        // This is recorded before enqueueing, so a status emission caused by the enqueue already
        // finds these requests in the pending map.
        repository.addBackupTimes(times)
        repository.workManager.enqueue(backups)
    }
}
