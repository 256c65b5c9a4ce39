/*
 * Turns the labels found in the user's photos into a text query, searches templates with it, and
 * builds layout options from the returned template projects. Both public paths start from
 * searchTemplates and use only the last page of each project. observeCollageOptions emits a
 * growing list: each option goes through createOptionObservable, the results are merged by
 * accumulateDistinct using option id, then combined with subscription changes so VipOnly options
 * can be upgraded. getCollageOptions instead returns one list of rescaled collages with access
 * levels fixed when they are created.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.template

import app.anchor.ScrapCloner
import app.anchor.createCollageFromPage
import app.anchor.rescaleCollage
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageAccessLevel
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.util.applyImageAnalysis
import com.garviria.renrenex.imageanalyzer.AnalysisResult
import com.garviria.renrenex.imageanalyzer.ImageLabel
import com.garviria.renrenex.model.TemplateProject
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.debug.logError
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.accumulateDistinct
import com.garviria.util.rxutil.combineWith
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle
import java.util.UUID

class TemplateSuggestionCollageGenerator(
    private val captureTaskScheduler: CaptureTaskScheduler,
    private val templateSearchRepository: ImageSearchRepository,
    private val userIapRepository: PurchaseRepository,
    val collectionIndex: Int,
) : CollageOptionSource {

    /**
     * Labels not in keywords must have a confidence strictly greater than this to enter the search
     * query.
     */
    private val defaultLabelThreshold = 0.8f

    // Labels listed in keywords only need to pass this lower threshold
    private val keywordLabelThreshold = 0.5
    /**
     * Matching uses exact, case-sensitive string equality. For example, "Cat" at 0.6 passes the
     * 0.5 threshold, but "cat" or "Tree" at 0.6 must pass the 0.8 threshold and are dropped.
     */
    private val keywords = listOf(
        "Graduation", "Ferris wheel", "Shetland sheepdog", "Smile",
        "Christmas",
        "Cat",
        "Hanukkah",
        "Thanksgiving",
        "Coffee",
        "Grandparent",
        "Party",
        "Pet",
        "School",
        "Dog",
        "Flower",
        "Fireworks",
        "Lunch",
        "Baby",
        "Bride",
        "Selfie",
        "Wetsuit",
        "Watercolor paint",
        "Wreath",
        "Jungle",
        "Soccer",
        "Fruit",
        "Star",
        "Snowboarding",
        "Beach",
        "Team",
        "Bonfire",
        "Toy",
        "Cheeseburger",
        "Sled",
        "Aquarium",
        "Bird",
        "Rafting",
        "Park",
        "Petal",
        "Competition",
        "Badminton",
        "Surfboard",
        "Fast food",
        "Sunset",
        "Hot dog",
        "Windsurfing",
        "Swimwear",
        "Roller",
        "Camping",
        "Playground",
        "Concert",
        "Prom",
        "Reef",
        "Picnic",
        "Bar",
        "Nightclub",
        "Cycling",
        "Church",
        "Juice",
        "Skyline",
        "Stuffed toy",
        "Cookie",
        "Dance",
        "Dinosaur",
        "Gelato",
        "Vacation",
        "Icing",
        "Food",
        "Flora",
        "Love",
        "Lake",
        "Scuba diving",
        "Musical instrument",
        "Musical",
        "Marriage",
        "Plant",
        "Penguin",
        "Pizza",
        "Surfing",
        "Rugby",
        "Running",
        "Sports",
        "Space",
        "Swimming",
        "Sushi",
        "Superman",
        "Skiing",
        "Wine",
        "Cappuccino",
        "Rainbow",
        "Garden",
        "Superhero",
        "Fun",
        "Cake",
        "Farm",
        "Waterfall",
        "Meal",
        "Pie",
        "Canoe",
        "Circus",
        "Skyscraper",
        "Fishing",
        "Mountain",
        "Carnival",
        "Airplane",
        "Butterfly",
        "Underwater",
        "Neon",
        "Santa claus"
    )
    /**
     * Caps the number of templates used in both paths: take() on the stream in one and take() on
     * the list in the other, so any results past the first 20 are ignored.
     */
    private val maxTemplates = 20

    private val defaultOptions = LayoutType.TemplateSuggestionLayoutType()

    override val optionLocalizer get() = defaultOptions

    /**
     * A template not gated by subscription is Unrestricted whatever the user's status. A gated one
     * reads isVip once, at creation: true gives AccessGrantedVip, while false or null gives
     * VipOnly.
     */
    private fun resolveAccessType(getBySubscription: Boolean) =
        when {
            !getBySubscription -> CollageAccessLevel.Unrestricted
            userIapRepository.isVip.value == true -> CollageAccessLevel.AccessGrantedVip
            else -> CollageAccessLevel.VipOnly
        }

    /**
     * The label query is built inside a coroutine, then the search runs on the io scheduler.
     * numberOfPhoto is the full scrap count, including scraps whose toScrapModel returned null and
     * so added no labels to the query.
     */
    private fun searchTemplates(generationContext: ColorPaletteSource): Single<List<TemplateProject>> {
        val collageConfig = generationContext.collageConfig
        return rxSingle {
            val photos = collageConfig.scraps
                .mapNotNull { it.toScrapModel() }
            generationContext.analyzeImageLabelsAndConcat(photos)
        }
            .flatMap {
                templateSearchRepository.searchPhotoBundles(query = it, numberOfPhoto = collageConfig.scraps.size)
                    .subscribeIoSingle()
            }
    }

    /**
     * Each call makes a fresh random id, so the same template built twice yields two options with
     * different ids. A null collage title becomes "Empty template Id", and the recipe name is
     * filled only for a FittedCollage, otherwise it is empty.
     */
    private fun createCollageOption(
        thumb: String,
        p: Collage,
        getBySubscription: Boolean
    ) =
        LayoutOption(
            id = UUID.randomUUID().toString(),
            layoutAlgorithm = LayoutType.TemplateLayoutType(
                templateId = p.title ?: "Empty template Id"
            ),
            type = LayoutPreset.Template,
            numberOfPhoto = p.grid.slotCount,
            collage = p,
            thumbUrl = thumb,
            collectionIndex = collectionIndex,
            vipTemplateAccessibility = resolveAccessType(getBySubscription),
            templateRecipeName = (p as? FittedCollage)?.recipe?.name ?: ""
        )

    /**
     * Only ever upgrades VipOnly to AccessGrantedVip while subscribed. It never downgrades, so an
     * option created as AccessGrantedVip keeps that level even if the subscription state later
     * reports false.
     */
    private fun applySubscriptionAccess(
        collageOptions: List<LayoutOption>,
        subscriptionState: Boolean
    ) = collageOptions.map { option ->
        if (
            option.vipTemplateAccessibility == CollageAccessLevel.VipOnly &&
            subscriptionState
        ) {
            LayoutOption.copyOption(
                option,
                vipTemplateAccessibility = CollageAccessLevel.AccessGrantedVip
            )
        } else {
            option
        }
    }

    /**
     * Labels from all photos are pooled and filtered, and distinctBy keeps the first surviving
     * entry for each label name. Results that are not LabeledResult contribute nothing, and no
     * photos or no passing labels give an empty query. Example: photo 1 has Dog 0.7 and Grass 0.9,
     * photo 2 has Dog 0.55 and Sky 0.75. Dog passes as a keyword, Grass passes 0.8, and Sky fails
     * 0.8, giving "Dog, Grass".
     */
    private suspend fun ColorPaletteSource.analyzeImageLabelsAndConcat(photos: List<ImageInfo>): String {
        val filter: (ImageLabel) -> Boolean = {
            when {
                keywords.contains(it.label) -> it.confidence > keywordLabelThreshold
                else -> it.confidence > defaultLabelThreshold
            }
        }

        val analysisResults =
            photos.map { getAnalysisResult(it) }
                .filterIsInstance<AnalysisResult.LabeledResult>()
                .flatMap { it.labels }
                .filter(filter)
                .distinctBy { it.label }

        return analysisResults
            .joinToString(", ") { it.label }
    }

    /**
     * A maintenance exception is logged and re-emitted, so subscribers see the error. Any other
     * failure is recorded and replaced by one empty list, after which the stream completes.
     */
    private fun fallbackOnError(it: Throwable): Observable<List<LayoutOption>> {
        return when (it) {
            is CBServerMaintenanceException -> {
                logError("cannot fetch templates", throwable = it)
                Observable.error(it)
            }

            else -> {
                recordException(it)
                Observable.just(listOf())
            }
        }
    }

    /**
     * Errors anywhere in the chain, including the search, collage creation and thumbnail steps,
     * reach fallbackOnError. Because the list is combined with subscriptionChanges, a new list is
     * emitted both when an option arrives and when the subscription state changes.
     */
    override fun observeCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Observable<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        return searchTemplates(generationContext)
            .flatMapObservable { Observable.fromIterable(it).take(maxTemplates.toLong()) }
            .map { templateCollageProject ->
                val collage = templateCollageProject.pages.last().createCollageFromPage(templateCollageProject.id.toString())
                // Each collage receives its own clones of the scraps, so analysis applied to one
                // template does not alter the scraps of the others or of collageConfig.
                collage.applyImageAnalysis(collageConfig.scraps.map { ScrapCloner.cloneScrap(it) }, emptyMap())
                // imageMedium becomes the option's thumbUrl.
                createCollageOption(templateCollageProject.imageMedium, collage, templateCollageProject.getBySubscription)
            }.flatMap { collageOption ->
                createOptionObservable(
                    captureTaskScheduler,
                    collageOption,
                    collectionIndex,
                    collageConfig.isGeneratingThumbnail
                )
            }
            .accumulateDistinct { first, second -> first.id == second.id }
            .combineWith(userIapRepository.subscriptionChanges)
            .map { (options, subscribed) -> applySubscriptionAccess(options, subscribed) }
            .onErrorResumeNext { t: Throwable -> fallbackOnError(t) }
    }

    /**
     * Differs from the streaming path: collages are rescaled, numberOfPhoto is the scrap count
     * rather than the template's slot count, there is no thumbnail step or thumb url, no recipe
     * name is set, errors (including the maintenance exception) reach the subscriber, and access
     * is never upgraded after creation.
     */
    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        return searchTemplates(generationContext)
            .map { templateCollageProjects ->
                templateCollageProjects.take(maxTemplates).map { templateCollageProject ->
                    templateCollageProject.pages.last().createCollageFromPage(templateCollageProject.id.toString()) to templateCollageProject.getBySubscription
                }
            }.map { collagePairs ->
                collagePairs.map { collagePair ->
                    val collage = collagePair.first
                    // This is the template project's getBySubscription flag, paired with the
                    // collage so resolveAccessType can use it after the first map.
                    val bySubscription = collagePair.second
                    // Fresh clones per template, as in the streaming path.
                    collage.applyImageAnalysis(collageConfig.scraps.map { ScrapCloner.cloneScrap(it) }, emptyMap())
                    // The rescale runs after the cloned scraps have been applied to the collage.
                    rescaleCollage(collage)
                    LayoutOption.createNew(
                        LayoutType.TemplateLayoutType(
                            templateId = collage.title ?: "Empty template Id"
                        ),
                        type = LayoutPreset.Template,
                        numberOfPhoto = collageConfig.scraps.size,
                        collage = collage,
                        collectionIndex = collectionIndex,
                        vipTemplateAccessibility = resolveAccessType(bySubscription)
                    )
                }
            }
    }

}
