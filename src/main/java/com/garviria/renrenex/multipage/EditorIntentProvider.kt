/*
 * Implements EditorProtocol by turning photos, bundle ids, project ids, stickers, collages,
 * templates and raw structure strings into Intents, mostly through DrasaLorActivity's factory
 * methods. The synchronous methods hand their arguments straight to those factories. The three
 * methods that return Single defer their work into Single.fromCallable, because each writes JSON
 * to a new file in the frequently cleared public cache and gives the editor that file's absolute
 * path instead of the content. Template requests choose between running a recipe and a plain
 * template load, and record the outcome in SharedValueHolder.
 */
package com.garviria.renrenex.multipage

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import app.session.SharedValueHolder
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.editor.protocol.PhotoPickerState
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.recipe.execution.RecipeExecutionActivity
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.renrenex.util.loadRecipe
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logWarning
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.google.gson.Gson
import io.reactivex.Single

/**
 * RecipeTracker.trackRecipe() runs before most editor intents are built. newIntentForProject and
 * newIntentFromTemplatePath do not call it.
 */
class EditorIntentProvider : EditorProtocol {

    override fun prepareIntentWithMedias(
        context: Context,
        photos: ArrayList<ImageInfo>,
        from: String,
        photoPickerState: PhotoPickerState?
    ): Intent {
        RecipeTracker.trackRecipe()
        return DrasaLorActivity.intentForPhotos(context, photos, from, photoPickerState)
    }

    override fun prepareIntentForBundle(
        context: Context,
        bundleId: String,
        url: String?
    ): Intent {
        RecipeTracker.trackRecipe()
        return DrasaLorActivity.intentForBackgroundBundle(context, bundleId, url)
    }

    /**
     * Opens an existing project by id. Unlike the other direct builders, it does not call
     * RecipeTracker.trackRecipe().
     */
    override fun prepareIntentForProject(
        context: Context,
        projectId: Long,
        from: String
    ): Intent {
        return DrasaLorActivity.intentForCollage(context, projectId, from)
    }

    override fun prepareIntentForNew(
        context: Context,
        from: String,
        params: Map<String, String>
    ): Intent {
        RecipeTracker.trackRecipe()
        return DrasaLorActivity.intentFromParams(context, from, params)
    }

    override fun prepareIntentWithStickers(
        context: Context,
        stickers: ArrayList<out Parcelable>
    ): Intent {
        RecipeTracker.trackRecipe()
        return DrasaLorActivity.intentForStickers(context, stickers)
    }

    override fun prepareIntentForPage(
        context: Context,
        projectId: Long,
        pageIndex: Int
    ): Intent {
        RecipeTracker.trackRecipe()
        return DrasaLorActivity.intentForReEdit(
            context,
            projectId,
            pageIndex,
        )
    }

    override fun prepareIntentForCollage(
        context: Context,
        collage: Collage,
        from: String,
        photoPickerState: PhotoPickerState?
    ): Single<Intent> {
        // Nothing runs until the Single is subscribed, on whichever thread subscribes or
        // subscribeOn picks. An exception from serialization or the file write reaches onError
        // instead of being thrown to the caller.
        return Single.fromCallable {
            buildCollageIntent(collage, context, from, photoPickerState)
        }
    }

    /**
     * Serialize the given [collage] to a temporary file and return
     * an editor Intent to open it.
     */
    private fun buildCollageIntent(
        collage: Collage,
        context: Context,
        from: String,
        photoPickerState: PhotoPickerState?
    ): Intent {
        // Both dependencies are looked up from ServiceLocator on each call, so they must be
        // registered before the Single is subscribed.
        val fileStore = ServiceLocator[FileStore::class.java]
        val translator = ServiceLocator[ICollageJsonTranslator::class.java]

        // The collage is always serialized at CollageRoot.STRUCT_DEFAULT_VERSION, so the editor
        // receives a file in that structure version.
        val json = translator.toJsonString(collage, CollageRoot.STRUCT_DEFAULT_VERSION)
        val file = fileStore.createEmptyFile(FileExtension.Json, StorageScope.PublicCacheFrequentClear)
        file.writeText(json)

        // Tracking runs only after the file is written, so a failed write never reaches it.
        RecipeTracker.trackRecipe()

        return DrasaLorActivity.intentForStructure(
            context,
            file.absolutePath,
            from,
            photoPickerState,
        )
    }

    // Recipe Execution
    override fun prepareIntentForTemplate(
        context: Context,
        templateCollageProject: TemplateProject,
        from: String
    ): Single<Intent> =
        Single.fromCallable { buildTemplateIntent(templateCollageProject, this, context, from) }

    // collage editor
    override fun prepareIntentWithTemplateCollageProjectStructPath(
        context: Context,
        pathOfSerializedTemplateCollageProject: String,
        from: String,
        toastToShow: String?
    ): Intent {
        // Takes the path of an already serialized TemplateProject and does not call
        // RecipeTracker.trackRecipe(). On this route, buildTemplateIntent calls it itself before
        // delegating here.
        return DrasaLorActivity.intentForTemplate(
            context,
            pathOfSerializedTemplateCollageProject,
            from,
            toastToShow
        )
    }

    override fun prepareIntentForEchoedCollage(
        context: Context,
        echoedId: String,
        startFrom: String,
        collageStruct: String
    ): Single<Intent> {
        // As with the collage variant, the file is written only when the Single is subscribed.
        return Single.fromCallable {
            buildStructIntent(collageStruct, context, echoedId, startFrom)
        }
    }

    companion object {
        /**
         * Used as the log tag for the skipped-recipe warning in buildTemplateIntent.
         */
        private val TAG = checkTag("EditorIntentProvider")

        /**
         * Lives in the companion and takes the provider explicitly, so the fallback goes through
         * the EditorProtocol method rather than calling DrasaLorActivity directly.
         */
        private fun buildTemplateIntent(
            templateCollageProject: TemplateProject,
            provider: EditorProtocol,
            context: Context,
            from: String
        ): Intent {
            val fileStore = ServiceLocator[FileStore::class.java]

            // Uses a fresh default Gson rather than the collage translator. The file is written
            // before the recipe decision, so both routes receive the same path.
            val json = Gson().toJson(templateCollageProject)
            val file = fileStore.createEmptyFile(
                FileExtension.Json,
                StorageScope.PublicCacheFrequentClear
            )
            file.writeText(json)
            val recipe = templateCollageProject.loadRecipe(0)
            var shouldSkipExecution = false
            // A recipe that contains an ML cutout instruction is never executed. The warning logs
            // its mlCutoutPurposeValue, or the text null when that value is absent.
            if (recipe?.hasMlCutoutInstruction == true) {
                shouldSkipExecution = true
                logWarning(TAG, msg = "skip recipe execution because it includes unknown instruction: ${recipe.mlCutoutPurposeValue ?: "null"}")
            }
            // Example: a recipe with three instructions and no ML cutout goes to
            // RecipeExecutionActivity. A null recipe, an empty instruction list or any ML cutout
            // falls back to the plain template load. Only the fallback calls trackRecipe().
            return if (recipe == null || recipe.instructions.isEmpty() || shouldSkipExecution) {
                // fallback to regular template load
                RecipeTracker.trackRecipe()
                // Replaces any recipe name currently held in SharedValueHolder.
                SharedValueHolder.value = ""
                provider.prepareIntentWithTemplateCollageProjectStructPath(context, file.absolutePath, from)
            } else {
                // The executing recipe's name is stored in SharedValueHolder before the launcher
                // intent is built.
                SharedValueHolder.value = recipe.name
                val launcher = RecipeExecutionActivity.Launcher
                launcher.createIntent(context, recipe, file.absolutePath, from)
            }
        }

        private fun buildStructIntent(
            collageStruct: String,
            context: Context,
            echoedId: String,
            startFrom: String
        ): Intent {
            val fileStore = ServiceLocator[FileStore::class.java]
            val file = fileStore.createEmptyFile(FileExtension.Json, StorageScope.PublicCacheFrequentClear)
            // The structure string is written as given, with no parsing or version conversion
            // through the translator.
            file.writeText(collageStruct)

            RecipeTracker.trackRecipe()
            return DrasaLorActivity.intentForEcho(
                context,
                echoedId,
                startFrom,
                file.absolutePath,
            )
        }
    }
}
