/*
 * Keeps each collage's pages in one folder, named by the collage id, under the MultiPage storage
 * scope. Each page has a V6 structure file named collage_<pageId>.json and a PNG thumbnail named
 * thumbnail_<pageId>.png, and multi_pages.json indexes them as CollagePageJsonModel entries with
 * absolute paths and sizes. createPagedCollages and duplicatePages write the page files first and
 * the index last, so the index only names files that already exist. getPages, listCollageFiles and
 * removeStalePages read the folder through that index or by file name, and only
 * getOrCreatePageFolder creates the folder.
 */
package com.garviria.renrenex.repository

import android.graphics.Bitmap
import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.model.translator.CBSizeFTranslator
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.garviria.util.rxutil.subscribeIoCompletable
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import app.json2.CollagePageJsonModel
import app.json2.CollageProjectJsonModel
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID

class MultiPageFileUtil(
    private val fileUtil: FileStore,
    private val collageJsonTranslator: ICollageJsonTranslator,
    private val imageTransporter: CollageFileManager
) {
    /**
     * This Gson instance reads and writes only the index file, and the CBSizeF adapter handles
     * each model's size field.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(CBSizeF::class.java, CBSizeFTranslator())
        .create()

    fun savePageModels(
        collageId: Long,
        pageJsonModels: List<CollagePageJsonModel>
    ): Completable {
        // Running writePageModels inside fromCallable turns any file error into onError instead of
        // a throw at the call site.
        return Completable.fromCallable { writePageModels(collageId, pageJsonModels) }
            .subscribeIoCompletable()
    }

    /**
     * Saves the page collage as a JSON structure file in the page folder of the collage.
     *
     * @param collage - The collage to be saved
     * @return The file of the collage json structure file
     */
    fun saveCollage(
        collageId: Long,
        collage: PageCollage
    ): File {
        // The file name depends only on pageId, so saving the same page again overwrites its
        // previous structure file.
        val fileName = "collage_" + collage.pageId + ".json"
        val collageFile = File(getOrCreatePageFolder(collageId), fileName)
        collageFile.writeText(collageJsonTranslator.toJsonString(collage, CollageRoot.VersionEnum.V6))
        return collageFile
    }

    fun saveThumbnailBitmap(
        collageId: Long,
        bitmap: Bitmap,
        pageId: String
    ): File {
        // saveThumbnailBitmap, copyThumbnail and importThumbnail build the same name, so for one
        // pageId all three write to the same file.
        val fileName = "thumbnail_" + pageId + "." + FileExtension.Png.name.lowercase(Locale.US)
        val thumbnailFile = File(getOrCreatePageFolder(collageId), fileName)
        return fileUtil.saveBitmap(bitmap, thumbnailFile)
    }

    private fun saveThumbnail(
        collageId: Long,
        pageId: String,
        thumbnailFile: File
    ): Single<String> {
        // Nothing is copied until the Single is subscribed, because the work sits inside
        // fromCallable.
        return Single.fromCallable { copyThumbnail(collageId, pageId, thumbnailFile) }
    }

    private fun copyThumbnail(
        collageId: Long,
        pageId: String,
        thumbnailFile: File
    ): String {
        val parentFile = getOrCreatePageFolder(collageId)
        val fileName = "thumbnail_" + pageId + "." + FileExtension.Png.name.lowercase(Locale.US)
        val outputFile = File(parentFile, fileName)
        // Copying and then deleting acts as a move. If copyTo throws, the source is kept and no
        // path is returned.
        thumbnailFile.copyTo(outputFile, overwrite = true)
        thumbnailFile.delete()
        return outputFile.absolutePath
    }

    fun removeStalePages(
        collageId: Long,
        pageJsonModels: List<CollagePageJsonModel>
    ) {
        // This call doesn't create the folder. If the folder is missing, listFiles returns null
        // and nothing is deleted.
        val pageFolder = getPageFolder(collageId)
        val indexFile = File(pageFolder, "multi_pages.json")
        // Only the files referenced by the page models and the index file are kept
        val skippedPaths = mutableListOf<String>().apply {
            // Paths are compared as exact absolute path strings, so models must hold absolute
            // paths, as createPagedCollages writes them. For example, a collage_x.json that no
            // model names is deleted.
            addAll(pageJsonModels.flatMap { listOf(it.structurePath, it.thumbnailPath) })
            add(indexFile.absolutePath)
        }
        pageFolder.listFiles()
            ?.filter { it.absolutePath !in skippedPaths }
            ?.forEach { it.delete() }
    }

    fun importThumbnail(
        collageId: Long,
        fromImagePath: String,
        pageId: String
    ): File {
        val fromFile = File(fromImagePath)
        val fileName = "thumbnail_" + pageId + "." + FileExtension.Png.name.lowercase(Locale.US)
        val thumbnailFile = File(getOrCreatePageFolder(collageId), fileName)
        // Unlike copyThumbnail, this leaves the source file in place.
        fromFile.copyTo(thumbnailFile, overwrite = true)
        return thumbnailFile
    }

    fun createPagedCollages(
        collageId: Long,
        pages: List<Collage>,
        onThumbnailAbsent: (PageCollage) -> String
    ): Single<CollageGroup> {
        // Each page gets a new random UUID, and the id of the input Collage object itself is set
        // to collageId.
        return Observable.fromIterable(pages)
            .flatMapSingle { collage ->
                val pageId = UUID.randomUUID().toString()
                collage.id = collageId
                val pagedCollage = PageCollage(pageId, collage)
                // An existing thumb file is moved into the page folder. Otherwise the callback's
                // returned string is used as both thumbnailPath and the page's new thumb.
                val thumbnailSaver = pagedCollage.thumb?.takeIf { it.exists() }?.let {
                    saveThumbnail(collageId, pageId, it)
                } ?: Single.fromCallable {
                    onThumbnailAbsent(pagedCollage)
                }
                // If either the structure save or the thumbnail step fails, zip fails and so does
                // the whole group.
                Single.zip(
                    Single.fromCallable { saveCollage(collageId, pagedCollage) },
                    thumbnailSaver
                ) { structureFile: File, thumbnailPath: String ->
                    pagedCollage.thumb = File(thumbnailPath)
                    val size = pagedCollage.size.toCBSizeF()
                    val model = CollagePageJsonModel(
                        id = pageId,
                        structurePath = structureFile.absolutePath,
                        thumbnailPath = thumbnailPath,
                        size = size
                    )
                    model to pagedCollage
                }
            }
            .toList()
            .flatMap { pairs ->
                val pageModels = pairs.map { it.first }
                val pagedCollages = pairs.map { it.second }
                // The index is written only after every page has succeeded. Files from pages that
                // finished before a failure stay in the folder without an index entry.
                savePageModels(collageId, pageModels)
                    .toSingle { CollageGroup(collageId, pagedCollages) }
            }
    }

    /**
     * Returns the Boolean from deleteRecursively, which is false if some file could not be
     * removed.
     */
    fun deletePages(collageId: Long) = getPageFolder(collageId).deleteRecursively()

    fun duplicatePages(
        fromCollageId: Long,
        toCollageId: Long
    ): List<CollagePageJsonModel> {
        val fromCollageFolder = getPageFolder(fromCollageId)
        val toCollageFolder = getOrCreatePageFolder(toCollageId)
        val indexFile = File(fromCollageFolder, "multi_pages.json")
        // readText throws if the source index is missing. Gson returns null for an empty file, and
        // that case becomes the IOException below.
        val indexFileModel = gson.fromJson<CollageProjectJsonModel>(indexFile.readText(), DuplicatePagesTypeToken().type)
            ?: throw IOException("Can not read JSON from ${indexFile.absolutePath}")
        val migratedModels = mutableListOf<CollagePageJsonModel>()
        // Source order is kept, so copyPageFiles can pair each source model with its duplicate by
        // position.
        for (model in indexFileModel.pageJsonModels) {
            migratedModels.add(
                duplicatePageModel(
                    model,
                    fromCollageFolder.absolutePath,
                    toCollageFolder.absolutePath
                )
            )
        }
        // Page files are copied before the new index is written, so a copy failure leaves the
        // target collage with no index.
        copyPageFiles(fromCollageId, toCollageId, indexFileModel.pageJsonModels, migratedModels)
        writePageModels(toCollageId, migratedModels)
        return migratedModels
    }

    fun listAllCollageFiles(): List<String> {
        // Each entry of the scope root is scanned. A plain file gives a null listing, which
        // orEmpty turns into no results.
        val rootFolder = fileUtil.getScopeDirectory(StorageScope.MultiPage)
        return rootFolder.listFiles()
            ?.flatMap(::collectCollageFiles)
            ?: emptyList()
    }

    fun loadPagedCollageAsync(
        collageId: Long,
        pageId: String,
        filePath: String
    ): Single<PageCollage> {
        return Single.fromCallable { loadPagedCollage(filePath, collageId, pageId) }
    }

    private fun loadPagedCollage(
        filePath: String,
        collageId: Long,
        pageId: String
    ): PageCollage {
        val fileContent = File(filePath).readText()
        // The parsed collage's id is replaced with the collageId passed in.
        val collage = collageJsonTranslator.parseCollageVersion(fileContent, CollageRoot.VersionEnum.V6)
        collage.id = collageId
        return PageCollage(pageId, collage)
    }

    fun getPagesAsync(collageId: Long): Single<List<CollagePageJsonModel>> {
        return Single.fromCallable { getPages(collageId) }
    }

    /**
     * A missing index gives an empty list, and so does an empty index file, because Gson returns
     * null for it.
     */
    private fun getPages(collageId: Long): List<CollagePageJsonModel> {
        return getPageFolder(collageId)
            .let { File(it, "multi_pages.json") }
            .takeIf { it.exists() }
            ?.readText()
            ?.let { gson.fromJson<CollageProjectJsonModel>(it, PagesTypeToken().type) }
            ?.pageJsonModels
            ?: emptyList()
    }

    fun listCollageFiles(collageId: Long) = collectCollageFiles(getPageFolder(collageId))

    /**
     * The filter tests the whole absolute path, not just the name. The result holds file contents,
     * not paths.
     */
    private fun collectCollageFiles(folder: File) = folder.listFiles().orEmpty()
        .filter { it.absolutePath.contains("collage_") }
        .map { it.readText() }

    private fun copyPageFiles(
        fromCollageId: Long,
        toCollageId: Long,
        fromPageModels: List<CollagePageJsonModel>,
        toPageModels: List<CollagePageJsonModel>
    ) {
        for ((from, to) in fromPageModels zip toPageModels) {
            val fromThumb = File(from.thumbnailPath)
            val toTum = File(to.thumbnailPath)
            // With overwrite set to false, copyTo throws if the target already exists. The new
            // UUIDs in the target names normally make them fresh.
            fromThumb.copyTo(toTum, overwrite = false)
        }
        val collages = mutableListOf<Collage>()
        for (model in fromPageModels) {
            val file = File(model.structurePath)
            // Structures are parsed rather than copied as bytes. Each parsed collage goes through
            // replaceCollageIds with both ids before it is written, so whatever that call changes
            // ends up in the copies.
            collages.add(collageJsonTranslator.parseCollageVersion(file.readText(), CollageRoot.VersionEnum.V6))
        }
        imageTransporter.replaceCollageIds(fromCollageId, toCollageId, collages)
        // Collages are paired with target models by position, which relies on duplicatePages
        // building the target models in source order.
        for ((collage, model) in collages zip toPageModels) {
            val file = File(model.structurePath)
            file.writeText(collageJsonTranslator.toJsonString(collage, CollageRoot.VersionEnum.V6))
        }
    }

    private fun duplicatePageModel(
        collagePageJsonModel: CollagePageJsonModel,
        fromParentPath: String,
        toParentPath: String
    ): CollagePageJsonModel {
        val fromUuid = collagePageJsonModel.id
        val toUuid = UUID.randomUUID().toString()
        // Both replacements are plain string replacements of every match, done parent first and
        // then UUID. For example, /s/5/collage_abc.json with parents /s/5 and /s/9 and id abc
        // becomes /s/9/collage_<new>.json.
        val toStructurePath = collagePageJsonModel.structurePath
            .replace(fromParentPath, toParentPath)
            .replace(fromUuid, toUuid)
        val toThumbnailPath = collagePageJsonModel.thumbnailPath
            .replace(fromParentPath, toParentPath)
            .replace(fromUuid, toUuid)
        return CollagePageJsonModel(toUuid, toStructurePath, toThumbnailPath, collagePageJsonModel.size)
    }

    private fun writePageModels(
        collageId: Long,
        models: List<CollagePageJsonModel>
    ) {
        val root = getOrCreatePageFolder(collageId)
        val index = File(root, "multi_pages.json")
        if (!index.exists()) {
            index.createNewFile()
        }
        val collageProjectJsonModel = CollageProjectJsonModel(models)
        val json = gson.toJson(collageProjectJsonModel)
        // writeText replaces the whole index, so the list passed in becomes the complete page set.
        index.writeText(json)
    }

    private fun getPageFolder(collageId: Long): File {
        val mediaFolder = fileUtil.getScopeDirectory(StorageScope.MultiPage)
        // The folder is named by the decimal id, so collage 42 maps to <scope>/42.
        return File(mediaFolder, collageId.toString())
    }

    private fun getOrCreatePageFolder(collageId: Long): File {
        val folder = getPageFolder(collageId)
        if (!folder.exists()) {
            // mkdir creates only this last level, so the scope directory must already exist. Its
            // result isn't checked.
            folder.mkdir()
        }
        return folder
    }

    /**
     * Both token subclasses give Gson the same CollageProjectJsonModel type.
     */
    private class DuplicatePagesTypeToken :
        TypeToken<CollageProjectJsonModel>()

    private class PagesTypeToken : TypeToken<CollageProjectJsonModel>()
}
