package com.garviria.renrenex.multipage.helper

import android.content.Intent
import android.os.Bundle
import app.scrap2.DefaultScrapFactory
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.model.CollageProjectState
import com.garviria.renrenex.editor.util.createCollage
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.translator.CollageCache
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.config.AdderMenuPrefs
import com.google.gson.Gson
import io.reactivex.Single
import saving.StateSaver
import java.io.File

/**
 * Builds the editor widget of DrasaLorActivity: it finds the collage the activity was started
 * for, wraps it in a [DrasaLorWidget] and, after a recreation, puts back the widget state that
 * [DrasaLorBinder.saveState] stored.
 *
 * Where the collage comes from, first match wins:
 *  1. the saved instance state (recreation): the edited page, among the collage's stored pages;
 *  2. extra_collage_id: a saved collage, loaded with all its pages;
 *  3. serialized_collage: a structure file to parse; serialized_template_collage_project: a
 *     template project file, whose pages' structures are parsed;
 *  4. result_stickers: a new collage holding the stickers chosen in the store;
 *  5. anything else (picked photos, a background bundle, plain params): a new empty collage.
 *     When the editor starts, the picked photos (params_photo_infos) are added by the fast
 *     creation (MultiPhotoFlow), which opens the layout picker on them; a background bundle's
 *     background is applied and its picker opened.
 */
class DrasaLorInitHelper(
    private val initContext: InitContext,
    private val collageRepository: CollageRepository2,
    private val collageCache: CollageCache,
    private val jsonTranslator: ICollageJsonTranslator,
    private val stateSaver: StateSaver,
    private val manipulatorFactory: ManipulatorFactory,
    private val adderMenuPrefs: AdderMenuPrefs,
    private val schedulers: SchedulerProvider,
    private val analytics: AnalyticsEvents,
) {

    /** What the activity hands over: its canvas, its saved state (null on a fresh start), its intent. */
    class InitContext(
        val collageView: CollageView,
        val savedInstanceState: Bundle?,
        val intent: Intent
    )

    class EditorResult(val editorWidget: DrasaLorWidget)

    /** The collage pages to edit, which page is current, and whether the collage is new. */
    private class LoadedProject(
        val pages: List<PageCollage>,
        val currentIndex: Int,
        val isNew: Boolean
    )

    /**
     * Loads the collage and builds the widget. Errors (unreadable file, unknown id) reach the
     * subscriber, which closes the editor. The widget is built on the main thread, as it sizes the
     * collage view.
     */
    fun initialize(): Single<EditorResult> =
        loadProject().observeOn(schedulers.mainScheduler).map { project -> EditorResult(createWidget(project)) }

    private fun loadProject(): Single<LoadedProject> {
        val savedState = initContext.savedInstanceState
        val intent = initContext.intent
        val collageId = intent.getLongExtra(EXTRA_COLLAGE_ID, -1L)
        val structurePath = intent.getStringExtra(EXTRA_SERIALIZED_COLLAGE)
        val templatePath = intent.getStringExtra(EXTRA_SERIALIZED_TEMPLATE)
        val stickers = intent.getParcelableArrayListExtra<BundleItem>(EXTRA_STICKERS)

        return when {
            // The collage's pages are read back from storage, as the page list is after a
            // recreation, and the restored page takes the place of its stored page.
            savedState != null -> Single.fromCallable { collageCache.restore(savedState) }.flatMap { restored ->
                collageRepository.loadCollage(restored.id).map { group ->
                    val index = group.collages.indexOfFirst { it.pageId == restored.pageId }
                    LoadedProject(
                        if (index < 0) listOf(restored) else group.collages.toMutableList().apply { set(index, restored) },
                        index.coerceAtLeast(0),
                        savedState.getBoolean(SAVED_IS_NEW_PROJECT)
                    )
                }
            }

            collageId >= 0 -> collageRepository.loadCollage(collageId).map { group ->
                // A re-edit from the share menu opens the page it names; other starts open the
                // first page.
                val pageIndex = intent.getIntExtra(EXTRA_RE_EDIT_INDEX, 0)
                    .coerceIn(0, (group.count - 1).coerceAtLeast(0))
                LoadedProject(group.collages, pageIndex, false)
            }

            structurePath != null -> Single.fromCallable {
                val struct = File(structurePath).readText()
                val collage = jsonTranslator.parseCollageVersion(struct, CollageRoot.VersionEnum.V6)
                LoadedProject(listOf(PageCollage.create(collage)), 0, true)
            }

            // A template project as EditorIntentProvider writes it (Gson): each page's struct is a
            // collage.
            templatePath != null -> Single.fromCallable {
                val template = Gson().fromJson(File(templatePath).readText(), TemplateProject::class.java)
                val pages = template.pages.map {
                    PageCollage.create(jsonTranslator.parseCollageVersion(it.struct!!, CollageRoot.VersionEnum.V6))
                }
                LoadedProject(pages, 0, true)
            }

            // Stickers chosen in the store, placed as the editor's sticker picker places them.
            !stickers.isNullOrEmpty() -> Single.fromCallable {
                val collage = newCollage()
                val infos = stickers.map { ImageInfo(it.sourceUrl(), it.thumbnailUrl(), it.width, it.height) }
                createScrapsFromPhotos(infos, DefaultScrapFactory(), collage, null).forEach { CollageAddScrapCommand(it).doo(collage) }
                LoadedProject(listOf(PageCollage.create(collage)), 0, true)
            }

            else -> Single.fromCallable {
                LoadedProject(listOf(PageCollage.create(newCollage())), 0, true)
            }
        }.flatMap { project ->
            // A new collage is imported first (its row, not yet user-saved, and its pages), as
            // ShareIntentHandler does, so its id keys its files and the editor's save updates its row.
            if (!project.isNew || savedState != null) Single.just(project)
            else collageRepository.importCollages(project.pages).map { LoadedProject(it.collages, project.currentIndex, true) }
        }
    }

    /** A new collage the size of the screen, as the other new-collage paths make it. */
    private fun newCollage() = AppHolder.displayInfo.screenSize.let { size ->
        createCollage(size.width, size.height)
    }

    private fun createWidget(project: LoadedProject): DrasaLorWidget {
        val current = project.pages[project.currentIndex]
        val projectState = CollageProjectState(
            totalCount = project.pages.size,
            currentIndex = project.currentIndex,
            isEdited = false,
            hasBackupOnCloud = false,
            // Pages are edited on the stored pages, so a collage saved at least once shows them.
            enableMultiPage = !project.isNew,
            currentCollage = current
        )
        // Scrap widgets of this collage are made by the factory registered under its id.
        val widgetFactory = ServiceLocator.get<ScrapWidgetFactoryImpl>(current.id.toString())
        val collageWidget = CollageWidgetPresenter(
            current,
            schedulers,
            widgetFactory,
            Background.lightGray()
        )
        val widget = DrasaLorWidget(
            projectState,
            project.isNew,
            manipulatorFactory,
            adderMenuPrefs,
            collageWidget,
            schedulers,
            analytics
        )
        manipulatorFactory.setDrasaLorWidget(widget)
        // After a recreation the widget gets back the pickers and tools it had open.
        if (initContext.savedInstanceState != null) {
            stateSaver.restore(SAVED_COLLAGE_EDITOR_WIDGET)
                ?.let { json -> widget.restoreFromJson(json, manipulatorFactory) }
        } else {
            // The picked photos (none after the picker's Skip) are added by the fast creation,
            // which opens the layout picker on the layouts made from them.
            initContext.intent.getParcelableArrayListExtra<ImageInfo>(EXTRA_PHOTO_INFOS)
                ?.let { widget.pendingManipulators.add(manipulatorFactory.createMultiPhotoFlow(it)) }
            initContext.intent.getStringExtra(EXTRA_BACKGROUND_BUNDLE_ID)?.let { bundleId ->
                // A background picked in the store is applied, and the editor starts in its bundle's picker.
                val url = initContext.intent.getStringExtra(EXTRA_BACKGROUND_BUNDLE_URL)
                widget.pendingManipulators.add(manipulatorFactory.createBackgroundPicker(bundleId, url))
            }
        }
        initContext.collageView.setCollageSize(current.width, current.height)
        return widget
    }

    companion object {
        private const val EXTRA_COLLAGE_ID = "extra_collage_id"
        private const val EXTRA_SERIALIZED_COLLAGE = "serialized_collage"
        private const val EXTRA_SERIALIZED_TEMPLATE = "serialized_template_collage_project"
        private const val EXTRA_PHOTO_INFOS = "params_photo_infos"
        private const val EXTRA_STICKERS = "result_stickers"
        private const val EXTRA_BACKGROUND_BUNDLE_ID = "result_background_bundle_id"
        private const val EXTRA_BACKGROUND_BUNDLE_URL = "result_background_bundle_url"
        private const val EXTRA_RE_EDIT_INDEX = "extra_re_edit_index_from_share_menu"
        private const val SAVED_IS_NEW_PROJECT = "saved_is_new_project"

        /** The key DrasaLorBinder.saveState persists the widget state under. */
        private const val SAVED_COLLAGE_EDITOR_WIDGET = "saved_collage_editor_state"
    }
}
