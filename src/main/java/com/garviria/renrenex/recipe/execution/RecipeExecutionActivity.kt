/*
 * Runs a recipe's instructions against the serialized project at the path passed in the intent,
 * then opens the editor. onCreate checks the path, shows the skip view, subscribes to the view
 * model, and starts processing. Whenever the view model needs photos, it calls a suspend lambda
 * here that opens the photo picker and resumes with the picked images. Both completion and errors
 * end in finishAndOpenEditor, which closes this screen and starts the editor with an optional
 * toast message.
 */
package com.garviria.renrenex.recipe.execution

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.common.exception.NoInternetException
import com.garviria.renrenex.common.exception.NotEnoughMediaSelectedException
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.recipe.Recipe
import com.garviria.renrenex.photopicker.PhotoPickerIntentFactory
import com.garviria.util.android.ext.registerLauncher
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.rxutil.observeMainObservable
import androidx.activity.result.contract.ActivityResultContracts
import databinding.ActivityRecipeExecutionBinding
import app.extras.ActivityParcelableExtra
import app.extras.StringExtraDelegate
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import resources.R
import recipe.execution.RecipeExecutionViewModel

class RecipeExecutionActivity : FragmentActivity() {
    private val photoPicker by inject<PhotoPickerIntentFactory>()
    private val editorProtocol by inject<EditorProtocol>()
    private val elroDor = ElroDor.forActivity(this)
    private val disposables = CompositeDisposable()

    private val recipe by ActivityParcelableExtra<Recipe>("arg_recipe", null)
    private val from by StringExtraDelegate("extra_from", "")
    private val structPath by StringExtraDelegate("extra_struct_path", "")
    /**
     * structPath is read only when the view model is first used, which happens after onCreate's
     * blank-path check.
     */
    private val viewModel by viewModel<RecipeExecutionViewModel> { parametersOf(structPath) }
    private val intentLauncher = registerLauncher(ActivityResultContracts.StartActivityForResult())
    /**
     * An empty value means no toast, because finishAndOpenEditor passes an empty string to the
     * editor as null.
     */
    private var toastForEditor by StringExtraDelegate("state_toast_for_editor", "")

    /**
     * The first access inflates the layout and sets it as the content view, so setupView is what
     * puts the layout on screen.
     */
    private val binding: ActivityRecipeExecutionBinding by lazy {
        ActivityRecipeExecutionBinding
            .inflate(layoutInflater)
            .also { setContentView(it.root) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty path returns before the view model is created, because the view model is built
        // from this path.
        if (structPath.isBlank()) {
            finish()
            Toast.makeText(this, R.string.error_empty_path, Toast.LENGTH_SHORT).show()
            logError(logTag, msg = "empty struct path")
            return
        }

        setupView()
        logDebug(logTag, "started from $from, ${recipe?.instructions?.size} of instructions")
        observeViewModel()
        executeRecipe()
    }

    private fun executeRecipe() {
        // Without a recipe there is nothing to run, so the editor opens right away.
        val recipe = recipe ?: run { finishAndOpenEditor(); return }
        // The view model calls this lambda with a picker configuration and waits for the list of
        // picked images it returns.
        viewModel.startProcessing(recipe) {
            val intent = photoPicker.createIntentWithConfig(this, it)
            // The coroutine stays suspended until the picker returns. On cancel it is never
            // resumed, because the activity finishes instead.
            suspendCoroutine { continuation ->
                intentLauncher.launchWithCallback(intent) { result ->
                    // A cancelled pick abandons the whole recipe
                    if (result.resultCode == Activity.RESULT_CANCELED) finish()
                    else continuation.resume(result.getPhotoInfos())
                }
            }
        }
    }

    private fun finishAndOpenEditor() {
        finish()
        logDebug(logTag, "finished executing all the instructions")
        startActivity(
            editorProtocol.createEditorIntent(
                this@RecipeExecutionActivity,
                structPath,
                from,
                toastForEditor.ifEmpty { null }
            )
        )
        // Tracks an empty name when no recipe was passed.
        RecipeTracker.trackRecipe(recipe?.name.orEmpty())
    }

    private fun observeViewModel() {
        // Any emission counts as completion. If it carries a string resource id, that text becomes
        // the toast shown in the editor.
        viewModel.combinedProgress.observe(this, Observer {
            val toastResId = it.value
            if (toastResId != null) {
                toastForEditor = getString(toastResId)
            }
            finishAndOpenEditor()
        })
        viewModel.errors.observe(this, Observer {
            // A NotEnoughMediaSelectedException maps to an empty string, so the editor opens with
            // no toast. Other errors get a message.
            toastForEditor = when (it) {
                is NotEnoughMediaSelectedException -> ""
                is NoInternetException -> getString(R.string.error_no_internet)
                else -> getString(R.string.error_generic)
            }
            finishAndOpenEditor()
        })

        val disposable = viewModel.userPhotoSourceUris
            .observeMainObservable()
            .subscribe {
                // Each URI emitted by the view model is shown full-size in the photo view.
                showPhoto(it)
            }
        disposables.add(disposable)
    }

    private fun setupView() {
        binding.skipView.let {
            // Skipping cancels only the current processing step. The result still arrives through
            // the view model's observers.
            it.setOnSkipClickListener {
                viewModel.cancelCurrentProcessing()
            }
            it.setLifecycleScope(lifecycleScope)
            it.show()
        }
    }

    private fun showPhoto(userPhotoSourceUri: String) {
        elroDor.load(userPhotoSourceUri, DisplaySize.UnsetDisplaySize)
            .loadInto(binding.userPhotoImage)
        // The root becomes visible only once the first photo is loaded.
        binding.root.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Hides the skip view and drops the photo subscription before the activity is torn down.
        binding.skipView.hide()
        disposables.clear()
        super.onDestroy()
    }

    companion object Launcher {
        private val logTag = checkTag("RecipeExecution")
        fun createIntent(
            context: Context,
            recipe: Recipe,
            pathOfSerializedTemplateCollageProject: String,
            from: String
        ): Intent {
            return Intent(context, RecipeExecutionActivity::class.java).also {
                it.putExtra("state_current_instruction_index", 0)
                it.putExtra("arg_recipe", recipe)
                it.putExtra("extra_from", from)
                it.putExtra("extra_struct_path", pathOfSerializedTemplateCollageProject)
            }
        }
    }
}

/**
 * Returns an empty list when the result has no data intent, no extras, or no list under the
 * photo-info key.
 */
private fun ActivityResult.getPhotoInfos(): List<ImageInfo> {
    val intent: Intent = data ?: return emptyList()
    val extras: Bundle = intent.extras ?: return emptyList()
    return extras.getParcelableArrayList("params_photo_infos") ?: listOf()
}
