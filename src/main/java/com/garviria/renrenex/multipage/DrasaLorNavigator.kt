package com.garviria.renrenex.multipage

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.garviria.coloreditor.ColorEditorActivity
import com.garviria.common.CBSize
import com.garviria.renrenex.auth.PicLoginActivity
import com.garviria.renrenex.backgroundadjuster.view.BackgroundAdjusterActivity
import com.garviria.renrenex.doodle.SketchEditorActivity
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.renrenex.editor.pickers.external.UpdateTarget
import com.garviria.renrenex.editor.protocol.EditorNavigator
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.gson.structure
import com.garviria.renrenex.sharemenu.ShareMenuActivity
import java.io.File
import login.AuthHelper

/**
 * The editor's ways out, started from its activity. Screens that answer (background adjuster,
 * colour editor, page editor, sketch editor, login) are started for a result with the request code
 * of the picker step that waits for it; DrasaLorActivity.onActivityResult hands the result back.
 */
class DrasaLorNavigator(private val activity: FragmentActivity) : EditorNavigator {

    private val startFrom: String
        get() = activity.intent?.getStringExtra("extra_start_from").orEmpty()

    /** The saved collage goes to the share menu. */
    override fun openCollage(collageId: Long) {
        activity.startActivity(ShareMenuActivity.createIntent(activity, collageId, startFrom))
    }

    /** Editing is done: the editor closes with a result for the screen that opened it. */
    override fun proceedToNext() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    /** The collage structure goes back to the screen that opened the editor. */
    override fun sendStructure(structure: String) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("serialized_collage", structure))
    }

    override fun navigateToLogin(collage: Collage) {
        AuthHelper().login(activity, PicLoginActivity.PIC_LOGIN_FOR_UPLOAD, startFrom)
    }

    override fun setResult(resultCode: Int) {
        activity.setResult(resultCode)
    }

    override fun openBackgroundAdjuster(collage: Collage, requestCode: Int) {
        val intent = BackgroundAdjusterActivity.newIntent(
            activity,
            collage.background,
            CBSize(collage.width, collage.height),
            collage.id
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The colour editor reads the collage from a file: the current structure is written to the
     * cache first. A scrap target edits that text scrap's colour, a selection its background.
     */
    override fun openColorEditor(collage: Collage, updateTarget: UpdateTarget, initColor: Int, requestCode: Int) {
        val file = File(activity.cacheDir, "color_editor_collage.json")
        file.writeText(collage.structure)
        val intent = when (updateTarget) {
            is UpdateTarget.ScrapTarget ->
                ColorEditorActivity.createTextColorIntent(activity, collage.id, file.path, updateTarget.scrapId, initColor)
            is UpdateTarget.ScrapSelection ->
                ColorEditorActivity.createTextBackgroundIntent(activity, collage.id, file.path, updateTarget.scrapId, initColor)
            UpdateTarget.NoTarget ->
                ColorEditorActivity.createBackgroundIntent(activity, collage.id, file.path, initColor)
        }
        activity.startActivityForResult(intent, requestCode)
    }

    override fun navigateToMultiPage(pageIndex: Int, requestCode: Int) {
        activity.startActivityForResult(MultiPageEditorActivity.createIntent(activity, pageIndex), requestCode)
    }

    override fun openSketchEditor(sketch: SketchModel, brushColor: Int, brushSize: Float, backgroundFile: File, requestCode: Int) {
        val intent = SketchEditorActivity.createIntent(activity, sketch, brushColor, brushSize, backgroundFile)
        activity.startActivityForResult(intent, requestCode)
    }
}
