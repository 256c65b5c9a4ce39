/*
 * Declares the collage storage contract: collages are loaded, saved, imported, deleted and
 * restored as RxJava Single results, and synchronous queries return lists of file paths.
 */
package com.garviria.renrenex.repository

import app.json2.CollagePageJsonModel
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.model.collage.PageCollage
import io.reactivex.Single

interface CollageRepository2 {
    fun getFilePathsForCollage(id: Long): List<String>
    fun restoreCollage(id: Long): Single<Long>
    /**
     * Takes a time threshold and returns the matching file paths directly rather than through a
     * Single.
     */
    fun findFilePathsModifiedAfter(modifiedAfter: Long): List<String>
    fun insertCollage(collage: Collage): Single<Long>
    fun getLegacyFilePaths(): List<String>
    fun loadCollage(id: Long): Single<CollageGroup>
    fun deleteCollage(collageId: Long): Single<Long>
    fun getAllFilePaths(): List<String>
    fun loadCollageData(id: Long): Single<PageCollage>
    fun saveCollage(collage: PageCollage): Single<Long>
    fun loadPages(id: Long): Single<List<CollagePageJsonModel>>
    fun getThumbnails(): Single<List<CollageThumbnail>>
    fun getTrashedFilePaths(): List<String>
    fun importCollages(collages: List<Collage>): Single<CollageGroup>
    /**
     * Unlike saveCollage, this takes the modified time from the caller.
     */
    fun updateCollage(collage: PageCollage, modifiedTime: Long): Single<Long>
}
