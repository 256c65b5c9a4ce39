/*
 * Contract for collage storage, exposing backup statuses and cloud error info as Observable
 * streams, and cloud fetches, lookups and counts as one-shot Singles.
 */
package com.garviria.renrenex.telveren.repository

import app.cloud.CloudCollageId

import collage3.BackupCollageStatus
import collage3.CloudCollageInfo
import collage3.CollageDeleteResult
import collage3.CollageErrorInfo

import com.garviria.renrenex.model.collage.Collage

import io.reactivex.Observable
import io.reactivex.Single

interface TelveRenRepository {
  // ////// My Collages New ////////
  fun observeCollages(): Observable<List<BackupCollageStatus>>

  // ////// Cloud Collages ////////
  fun fetchCloudCollages(): Single<List<CloudCollageInfo>>

  fun observeCloudCollages(): Observable<List<CollageErrorInfo>>

  /**
   * Returns nothing, so callers get no signal of when deletion finishes or whether it failed.
   */
  fun deleteCollages(collageIds: List<Long>)

  fun hasCollage(collageId: Long): Single<Boolean>

  /**
   * Also synchronous, like getLastUpdatedTime, unlike the Rx-returning queries.
   */
  fun clearAll()

  fun getLastUpdatedTime(): Long

  fun countTelveRen(): Single<Int>

  fun fetchCollageByCloudId(cloudCollageId: String): Single<Collage>

  fun fetchCollagesByCloudIds(cloudCollageIds: List<CloudCollageId>): Single<CollageDeleteResult>
}
