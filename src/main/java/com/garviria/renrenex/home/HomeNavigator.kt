/*
 * Starts the screens reachable from the home fragment: editor flows, template browsing and search,
 * web pages, the purchase popup, store previews, camera effect, video player and photo picker.
 * Analytics, the editor router and the host activity are all resolved once at construction. Some
 * screens start through the fragment so their results return to its onActivityResult under a fixed
 * request code; others start directly from the activity. Only the template editor intent is built
 * asynchronously, and the others open synchronously.
 */
package com.garviria.renrenex.home

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import collage.EditorFlow
import com.garviria.renrenex.SimpleWebActivity
import com.garviria.renrenex.activities.GridFlowActivity
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.store.view.contentcategory.ContentCategoryActivity
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewActivity
import com.garviria.renrenex.content.store.view.preview.sticker.StickerBundlePreviewActivity
import com.garviria.renrenex.content.template.view.TemplateGridActivity
import com.garviria.renrenex.cutout.data.ShapePreloader
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.cameraeffect.CameraEffectActivity
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.renrenex.photopicker.PhotoPickerPath
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.startfeed.fullscreenplayer.FullScreenVideoPlayerActivity
import com.garviria.renrenex.template.search.TemplateSearchActivity
import com.garviria.renrenex.ui.template.TemplateBrowseActivity
import com.garviria.renrenex.util.isExternalBrowserUri
import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileStore
import com.garviria.util.rxutil.subscribeIoObserveMainSingle

class HomeNavigator(
    private val fragment: Fragment,
    private val fileUtil: FileStore,
) {

    private val analytics = ServiceLocator.get(AnalyticsEvents::class.java)
    private val editorRouter = ServiceLocator.get(EditorProtocol::class.java)
    /**
     * requireActivity throws if the fragment is not attached, so the navigator must be built after
     * attachment; it keeps that activity for its whole life.
     */
    private val activity = fragment.requireActivity()

    fun openProjectInEditor(project: TemplateProject, categoryName: String) {
        // Sets the shared tracking parameters before the editor opens; the id and both flags are
        // passed as strings, such as "true".
        RecipeTracker.setCommonParams(
            from = "create screen",
            source = EditorFlow.TEMPLATE.label,
            collageId = project.id.toString(),
            templateCategory = categoryName,
            isAnimated = project.hasAnimatedPage.toString(),
            isMultiPage = project.isMultiPage.toString()
        )
        // The intent comes from a Single, and the activity starts only in the success callback; on
        // error the stack trace is printed and nothing opens.
        editorRouter.createTemplateIntent(
            activity,
            project,
            EditorFlow.TEMPLATE.label
        ).subscribeIoObserveMainSingle().subscribe({ intent ->
            activity.startActivity(intent)
        }, { error ->
            error.printStackTrace()
        })
    }

    fun openEditorWithPhoto(photo: ImageInfo) {
        // Wraps the single photo in a one-item list and tags the launch with the camera-flow entry
        // point.
        val intent = editorRouter.createPhotoIntent(
            context = activity,
            photos = listOf(photo),
            entryPoint = EditorFlow.CAMERA_FLOW.label
        )
        activity.startActivity(intent)
    }

    fun openFreestyleEditor() {
        val intent = editorRouter.createIntent(
            context = activity,
            entryPoint = EditorFlow.FREESTYLE.label
        )
        activity.startActivity(intent)
    }

    fun openGridFlow() {
        val intent = GridFlowActivity.createIntent(activity, EditorFlow.GRID_FLOW.label)
        activity.startActivity(intent)
    }

    fun openTemplateBrowser() {
        activity.startActivity(Intent(activity, TemplateBrowseActivity::class.java))
    }

    fun openSearch() {
        // The search screen opens from Home with no size or slot filter.
        activity.startActivity(TemplateSearchActivity.createIntent(activity, EntryPoint.HomePage, null, null))
    }

    fun openUrl(url: String) {
        val uri = Uri.parse(url)
        // External-browser URIs go to the system via ACTION_VIEW; any other URL opens in the
        // in-app SimpleWebActivity using the original string.
        val intent = if (uri.isExternalBrowserUri()) {
            Intent(Intent.ACTION_VIEW, uri)
        } else {
            SimpleWebActivity.createIntent(activity, url)
        }
        fragment.startActivity(intent)
    }

    fun openVipPopUp(from: EntryPoint, id: String?) {
        // A null id becomes an empty string.
        fragment.startActivity(VipPopUpActivity.createIntent(activity, from, id.orEmpty()))
    }

    fun openContentCategory(categoryKey: String) {
        val intent = ContentCategoryActivity.newIntent(activity, categoryKey)
        // Started through the fragment, so the result comes back to its onActivityResult with
        // request code 6002... rather, with request code 6006, which the fragment must match.
        fragment.startActivityForResult(intent, 6006)
    }

    fun openStickerBundlePreview(bundleId: String) {
        val intent = StickerBundlePreviewActivity.createSingleBundleIntent(
            activity,
            50,
            bundleId,
            true
        )
        // Result returns to the fragment under request code 6002.
        fragment.startActivityForResult(intent, 6002)
    }

    fun openBackgroundBundlePreview(bundleId: String) {
        val intent = BackgroundBundlePreviewActivity.newFromAppRoute(activity, bundleId, EntryPoint.AppRoute)
        fragment.startActivity(intent)
    }

    fun openCameraEffect() {
        val intent = CameraEffectActivity.createIntent(activity)
        activity.startActivity(intent)
    }

    fun openTemplateGrid(categoryName: String, categoryId: String) {
        // Built with the application context; TemplateCategory takes the name first, then the id.
        val intent = TemplateGridActivity.createIntent(
            activity.applicationContext,
            TemplateCategory(categoryName, categoryId)
        )
        fragment.startActivity(intent)
    }

    fun openFullScreenVideo(
        uuid: String,
        url: String,
        startProgress: Int
    ) {
        val intent = FullScreenVideoPlayerActivity.createIntent(
            activity,
            uuid,
            url,
            startProgress
        )
        // Result returns to the fragment under request code 102, together with the uuid and start
        // progress passed in.
        fragment.startActivityForResult(
            intent,
            102
        )
    }

    fun openFastModeEditor() {
        // Preloading starts before the picker opens. Fast mode reaches the editor only through the
        // photo picker.
        ServiceLocator.get(ShapePreloader::class.java).preload()
        openPhotoPickerForEditor(EditorFlow.FAST_MODE.label)
    }

    private fun openPhotoPickerForEditor(
        from: String,
    ) {
        // Logged with the "start page" source each time the picker opens from here.
        analytics.openPhotoPicker("start page")
        // Tells the picker that its next step is "editor", passing the flow label under
        // "StartEditorFrom".
        val pathNext = PhotoPickerPath(
            name = "editor",
            param = mapOf(
                "StartEditorFrom" to from
            )
        )
        // The picker allows skipping with no photo selected and starts a new editor session.
        activity.startActivity(
            PhotoPickerActivity.createIntent(
                activity,
                PhotoPickerConfig(
                    PhotoPickerConfig.NoSelectionStrategy.ENABLE_SKIP,
                    true,
                    pathNext = pathNext,
                    editorSessionStrategy = PhotoPickerConfig.EditorSessionStrategy.NEW
                )
            )
        )
    }
}
