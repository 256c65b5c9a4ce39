/*
 * Declares every way to build an Intent that opens the editor: from scratch, from a saved project
 * or page, a template, a collage, photos, a bundle, a serialized template path, stickers or an
 * echoed project. Some builders deliver the Intent through a Single instead of returning it
 * directly. The default methods at the end only forward to one of these builders, sometimes
 * copying a List into the ArrayList that the builder takes.
 */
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

    // The names the app's screens call the editor by; each is one of the ways above.

    fun createIntent(context: Context, entryPoint: String): Intent =
        prepareIntentForNew(context, entryPoint)

    /**
     * Same as prepareIntentForNew with no params, so the empty default map applies, and the from
     * value is passed on unchanged.
     */
    fun makePreheatedEditorIntent(context: Context, from: String): Intent =
        prepareIntentForNew(context, from)

    /**
     * The gridType string goes into the from slot of prepareIntentForNew, not into params.
     */
    fun newCollageIntent(context: Context, gridType: String): Intent =
        prepareIntentForNew(context, gridType)

    /**
     * This and the buildIntent below both open a saved project by id through
     * prepareIntentForProject.
     */
    fun createCollageIntent(context: Context, projectId: Long, from: String): Intent =
        prepareIntentForProject(context, projectId, from)

    /**
     * Overload told apart from the template buildIntent by its Long project id.
     */
    fun buildIntent(context: Context, projectId: Long, from: String): Intent =
        prepareIntentForProject(context, projectId, from)

    /**
     * createEditorIntent has five overloads, chosen by the type of the second argument: a Long
     * project id, a TemplateProject, a Collage, a List of ImageInfo or a String struct path. This
     * one opens a single page and passes no from value.
     */
    fun createEditorIntent(context: Context, projectId: Long, pageIndex: Int): Intent =
        prepareIntentForPage(context, projectId, pageIndex)

    /**
     * This name and the four that follow all forward a template project to
     * prepareIntentForTemplate and return its Single unchanged.
     */
    fun createTemplateIntent(context: Context, project: TemplateProject, from: String): Single<Intent> =
        prepareIntentForTemplate(context, project, from)

    fun createEditorIntent(context: Context, project: TemplateProject, from: String): Single<Intent> =
        prepareIntentForTemplate(context, project, from)

    fun buildIntent(context: Context, project: TemplateProject, from: String): Single<Intent> =
        prepareIntentForTemplate(context, project, from)

    fun projectIntent(context: Context, project: TemplateProject, from: String): Single<Intent> =
        prepareIntentForTemplate(context, project, from)

    /**
     * editorFlow fills the from argument.
     */
    fun intentFor(context: Context, project: TemplateProject, editorFlow: String): Single<Intent> =
        prepareIntentForTemplate(context, project, editorFlow)

    fun createEditorIntent(
        context: Context,
        collage: Collage,
        from: String,
        photoPickerState: PhotoPickerState?
    ): Single<Intent> = prepareIntentForCollage(context, collage, from, photoPickerState)

    /**
     * Copies the list into a new ArrayList before forwarding, so the builder gets its own list.
     * The picker state is passed through and may be null.
     */
    fun createEditorIntent(
        context: Context,
        medias: List<ImageInfo>,
        flowFrom: String,
        initialState: PhotoPickerState?
    ): Intent = prepareIntentWithMedias(context, ArrayList(medias), flowFrom, initialState)

    /**
     * This and createIntent below pass no picker state, so the builder's null default is used.
     */
    fun createPhotoIntent(context: Context, photos: List<ImageInfo>, entryPoint: String): Intent =
        prepareIntentWithMedias(context, ArrayList(photos), entryPoint)

    fun createIntent(context: Context, images: List<ImageInfo>, flow: String): Intent =
        prepareIntentWithMedias(context, ArrayList(images), flow)

    /**
     * toastToShow is passed on as given, possibly null.
     */
    fun createEditorIntent(context: Context, structPath: String, from: String, toastToShow: String?): Intent =
        prepareIntentWithTemplateCollageProjectStructPath(context, structPath, from, toastToShow)

    /**
     * Both sticker names forward the same list itself, without copying it.
     */
    fun createBundleItemsIntent(context: Context, items: ArrayList<out Parcelable>): Intent =
        prepareIntentWithStickers(context, items)

    fun stickersIntent(context: Context, items: ArrayList<out Parcelable>): Intent =
        prepareIntentWithStickers(context, items)

    /**
     * bundleId and url pass straight to prepareIntentForBundle, and url may be null.
     */
    fun backgroundIntent(context: Context, bundleId: String, url: String?): Intent =
        prepareIntentForBundle(context, bundleId, url)
}
