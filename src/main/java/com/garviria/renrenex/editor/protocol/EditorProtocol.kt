package com.garviria.renrenex.editor.protocol

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single

/**
 * Interface to provides every way that an editor needs to be launched
 */
interface EditorProtocol {
    /**
     * from new
     */
    fun prepareIntentForNew(context: Context, from: String, params: Map<String, String> = mapOf()): Intent

    /**
     * from a collage project
     */
    fun prepareIntentForProject(context: Context, projectId: Long, from: String): Intent

    /**
     * from a template
     */
    fun prepareIntentForTemplate(context: Context, templateCollageProject: TemplateProject, from: String): Single<Intent>

    /**
     * from a project.
     * Note. If a page of collages gotta be handled in within the editor,
     * the index of the page is required for the editor to represent the contexts.
     */
    fun prepareIntentForPage(
        context: Context,
        projectId: Long,
        pageIndex: Int
    ): Intent

    /**
     * from a collage.
     */
    fun prepareIntentForCollage(
        context: Context,
        collage: Collage,
        from: String,
        photoPickerState: PhotoPickerState?
    ): Single<Intent>

    /**
     * from a list of photos.
     */
    fun prepareIntentWithMedias(
        context: Context,
        photos: ArrayList<ImageInfo>,
        from: String,
        photoPickerState: PhotoPickerState? = null
    ): Intent

    /**
     * from a bundle id
     */
    fun prepareIntentForBundle(context: Context, bundleId: String, url: String?): Intent

    /**
     * from a path of a serialized template project
     */
    fun prepareIntentWithTemplateCollageProjectStructPath(
        context: Context,
        pathOfSerializedTemplateCollageProject: String,
        from: String,
        toastToShow: String? = null
    ): Intent

    /**
     * from a list of stickers
     */
    fun prepareIntentWithStickers(context: Context, stickers: ArrayList<out Parcelable>): Intent

    /**
     * from a echoed project.
     */
    fun prepareIntentForEchoedCollage(
        context: Context,
        echoedId: String,
        startFrom: String,
        collageStruct: String
    ): Single<Intent>
}
