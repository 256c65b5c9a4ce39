/*
 * Turns a collage and its page animation settings into one evaluator per layer id.
 * createLayerEvaluators first builds a Context from entry and exit order maps made by
 * computeOrder. It also adds per-layer evaluators and media durations, loaded in parallel and
 * awaited with a blocking call. From these it derives the page's total duration and the time exits
 * begin. buildLayerEvaluator then reads that shared Context for each scrap and chains entry,
 * during and exit phases into a SequenceEvaluator, offset by the layer's order times the
 * one-by-one interval. The Context must be complete before any layer is built, since every phase
 * length depends on page-wide totals.
 */
package com.garviria.renrenex.pickers.animation.builtin.factory

import app.animation.PageAnimationModel
import app.animation.SequenceType
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.Evaluator
import com.garviria.renrenex.animation.evaluator.FixedDurationEvaluator
import com.garviria.renrenex.animation.evaluator.LoopingEvaluator
import com.garviria.renrenex.animation.evaluator.SequenceEvaluator
import com.garviria.renrenex.animation.evaluator.StartDelayEvaluator
import com.garviria.renrenex.animation.evaluator.ValueEvaluator
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.ScrapGroupInfoForSort
import com.garviria.renrenex.pickers.animation.util.getMediaDuration
import com.garviria.renrenex.pickers.animation.util.scrapIndicesWithoutInAnimation
import com.garviria.renrenex.pickers.animation.util.scrapIndicesWithoutOutAnimation
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.debug.logError
import com.garviria.util.exception.NetworkException
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.subjects.CompletableSubject
import java.util.Comparator
import kotlin.Pair
import kotlin.Triple
import kotlin.math.max

object LayerAnimationFactory {
    /**
     * Fallback length used when a layer's media duration is not loaded: either blocking is not
     * allowed, or loading failed in a way that is not rethrown.
     */
    private val defaultDuration = MediaTime.Second(5)


    /**
     * Gives each scrap id a slot in the entry or exit sequence; ids sharing a slot start together.
     * Groups not in needProcessIndices and ungrouped scraps become sortable units, and a unit's
     * position after sorting is its slot. Layers picked to go alone are forced to slot 0.
     */
    private fun computeOrder(
        collage: Collage,
        pageAnimation: PageAnimationModel,
        isEntry: Boolean,
    ): Map<String, Int> {
        val sequence = pageAnimation.sequence
        // With SIMULTANEOUS every scrap gets slot 0, so every start offset computed from the order
        // becomes zero and no grouping or sorting is done.
        if (sequence?.type == SequenceType.SIMULTANEOUS) {
            return collage.scraps.associate { it.id to 0 }
        }
        val scrapsMap = collage.scraps.associateBy { it.id }

        val layerIdsGroups = pageAnimation.getLayerIdGroups(collage.scraps)
        val scrapIndexByLayerId = pageAnimation.indexByLayerId(collage.scraps)
        val needProcessIndices = if (isEntry) {
            pageAnimation.scrapIndicesWithoutInAnimation(collage.scraps)
        } else {
            pageAnimation.scrapIndicesWithoutOutAnimation(collage.scraps)
        }

        // Layers with their own valid animation whose index is in needProcessIndices are ordered alone
        val layerIdsNeedProcessAlone = collage.scraps.mapNotNull {
            val scrapType = ScrapType.fromScrap(it)
            val animation = pageAnimation.findLayerAnimation(it.id, scrapType)
            val hasInAnimation = if (isEntry) {
                animation?.entry?.isValid() == true
            } else {
                animation?.exit?.isValid() == true
            }
            // A scrap qualifies only when its own entry animation (or exit animation, for the exit
            // pass) is valid and its index in the scrap list is among needProcessIndices.
            if (hasInAnimation &&
                needProcessIndices.contains(scrapIndexByLayerId[it.id])
            ) {
                it.id
            } else {
                null
            }
        }
        // Collects every layer id of the groups that are sorted as groups, so the scrap loop below
        // does not add those ids again as single units.
        val indicesNongrouped = layerIdsGroups?.filterIndexed { index, _ ->
            !needProcessIndices.contains(index)
        }?.flatten() ?: emptyList()
        val listForSort = layerIdsGroups?.mapIndexed { index, layerIds ->
            if (needProcessIndices.contains(index)) {
                return@mapIndexed null
            }
            // The group bound is the union of its members' rects, looked up after dropping the
            // layer_id: prefix; a group whose members all miss the map yields null and is dropped
            // by filterNotNull.
            val frames = layerIds
                .mapNotNull { scrapsMap[it.removePrefix("layer_id:")]?.boundingRectF }
                .takeIf { it.isNotEmpty() }
                ?: return@mapIndexed null
            val frame = CBRectF(
                left = frames.minOf { it.left },
                top = frames.minOf { it.top },
                right = frames.maxOf { it.right },
                bottom = frames.maxOf { it.bottom },
            )
            // minZ is the smallest z among the members found in scrapsMap by their ids exactly as
            // stored in the group.
            val z = layerIds
                .mapNotNull { scrapsMap[it] }
                .minOf { it.z }
            ScrapGroupInfoForSort(
                groupIndex = index,
                ids = layerIds,
                groupBound = frame,
                minZ = z,
            )
        }
            ?.filterNotNull()
            .orEmpty()
            .toMutableList()
        // Scraps not covered by a sorted group and not ordered alone become one-member units. They
        // all share groupIndex equal to the group count, one past the last real group index; with
        // 3 groups each gets 3.
        for (i in 0..<collage.scraps.count()) {
            val id = collage.scraps.elementAt(i).id
            if (id in indicesNongrouped) continue
            if (id in layerIdsNeedProcessAlone) continue
            // add as single element group
            val info = ScrapGroupInfoForSort(
                groupIndex = layerIdsGroups?.count() ?: 0,
                ids = listOf(id),
                groupBound = scrapsMap[id]!!.boundingRectF,
                minZ = scrapsMap[id]!!.z,
            )
            listForSort.add(info)
        }

        // The comparator comes from createComparator with the sequence's sortPriority, which may
        // be null, and the collage's center point; after sorting, list position is the slot.
        listForSort.sortWith(
            createComparator(
                attributeOrder = pageAnimation.sequence?.sortPriority,
                collageCenter = CBPointF(
                    x = collage.width / 2f,
                    y = collage.height / 2f
                )
            )
        )

        val order = mutableMapOf<String, Int>()
        // All ids of a unit get the same slot; units [a, b] and [c] in sorted order give a→0, b→0,
        // c→1.
        listForSort.forEachIndexed { newIndex, layerIdsGroupInfo ->
            layerIdsGroupInfo.ids.forEach {
                order[it] = newIndex
            }
        }
        // Layers processed alone start at the beginning of the sequence
        layerIdsNeedProcessAlone.forEach { id ->
            order[id] = 0
        }

        return order
    }

    /**
     * Context object that holds all pre-calculated data needed for animation evaluation.
     * This context is used throughout the evaluation process and provides easy access to:
     * - Layer animation configurations and durations
     * - Animation ordering information for both in and out sequences
     */
    data class Context(
        val isForEditorPreview: Boolean,
        val collage: Collage,
        // key: layer id, value: entry order
        val entryOrder: Map<String, Int>,
        val exitOrder: Map<String, Int>,
        // key: layer id, value: info
        val layerAnimationInfo: Map<String, LayerAnimationInfo>,
        val totalDuration: MediaTime,
        val exitStartTime: MediaTime,
        val pageAnimation: PageAnimationModel,
    )


    /**
     * Loads the entry, during and exit evaluators plus the media duration for every scrap, and
     * blocks the calling thread until all are ready. Each scrap's two Singles are zipped into an
     * (id, LayerAnimationInfo) pair, and all pairs are zipped into one map. An error from any
     * single scrap fails the whole call through blockingGet.
     */
    private fun computeLayerAnimationInfo(
        allowBlocking: Boolean,
        collage: Collage,
        pageAnimation: PageAnimationModel,
    ): Map<String, LayerAnimationInfo> {
        /**
         * The subject is handed to the resource manager built below; the finally block completes
         * it whether loading succeeds or throws.
         */
        val completable = CompletableSubject.create()
        try {
            val manager = ElroDor.forCompletable(completable)
                .withBackupPath(collage.id.toString())
                .withStrategies(
                    loadStrategy = LoadStrategy.LoadBackupWhenFailed
                )
            val layerAnimationInfoSingles = mutableListOf<Single<Pair<String, LayerAnimationInfo>>>()
            val layerAnimationContext = AnimationEvaluatorFactory.Context(
                collage = collage,
                pageAnimation = pageAnimation,
            )
            for (scrap in collage.scraps) {
                // The evaluator triple is wrapped in Opt because a Single cannot emit null;
                // LayerEvaluatorPairFactory reads an empty Opt as no animation in any phase.
                val evaluatorSingle = Single.fromCallable {
                    Opt(AnimationEvaluatorFactory.createEvaluators(scrap, layerAnimationContext))
                }
                val durationSingle = loadMediaDuration(scrap, allowBlocking, manager)
                val scrapToPairMapper = LayerEvaluatorPairFactory(scrap)
                val pairSingle = Single.zip(evaluatorSingle, durationSingle) { evaluatorSet, duration ->
                    scrapToPairMapper.toLayerPair(evaluatorSet, duration)
                }
                layerAnimationInfoSingles += pairSingle.subscribeIoSingle()
            }
            // Zip hands the per-scrap results over as an untyped array; PairArrayToMap turns it
            // into the id-keyed map.
            return Single.zip(layerAnimationInfoSingles) { result ->
                PairArrayToMap(result)
            }
                .blockingGet()
        } finally {
            completable.onComplete()
        }
    }

    /**
     * With allowBlocking, the duration comes from the scrap's media through the manager, with
     * defaultDuration passed along, and errors go through MediaDurationErrorHandler. Otherwise no
     * media is read and every scrap gets defaultDuration.
     */
    private fun loadMediaDuration(
        scrap: BaseScrapModel,
        allowBlocking: Boolean,
        resourcerManager: ResourcerManager
    ) = if (allowBlocking) {
        scrap.getMediaDuration(
            resourcerManager,
            defaultDuration
        )
            .onErrorResumeNext { MediaDurationErrorHandler(scrap).invoke(it) }
    } else {
        // Without blocking, use the default duration
        Single.just(defaultDuration)
    }

    /**
     * Orders map entries by their Int key, ascending; createContext uses it on exit slots grouped
     * by slot number.
     */
    private class EntryKeyComparator<T> : Comparator<Map.Entry<Int, T>> {
        override fun compare(o1: Map.Entry<Int, T>, o2: Map.Entry<Int, T>): Int {
            return o1.key.compareTo(o2.key)
        }
    }

    /**
     * Builds the shared Context. totalDuration starts as the longest layer total. For ONE_BY_ONE
     * it grows by the interval times the size of the larger order map. Example: longest layer 3s,
     * interval 0.5s and 4 ids in each order map give 3 + 0.5 × 4 = 5s.
     */
    private fun createContext(
        isForEditorPreview: Boolean,
        allowBlocking: Boolean,
        collage: Collage,
        pageAnimation: PageAnimationModel,
    ): Context {
        val entryOrder = computeOrder(collage, pageAnimation, true)
        val exitOrder = computeOrder(collage, pageAnimation, false)
        val animationGroupCount = max(entryOrder.size, exitOrder.size)
        val layerAnimationInfo = computeLayerAnimationInfo(allowBlocking, collage, pageAnimation)
        var totalDuration = layerAnimationInfo.values.map { it.totalDuration }.max()
        val sequence = pageAnimation.sequence
        // calculate one by one interval
        val intervalTime = when (sequence?.type) {
            SequenceType.ONE_BY_ONE -> MediaTime.Second(sequence?.interval ?: 0f)
            else -> MediaTime.ZERO
        }

        if (sequence?.type == SequenceType.ONE_BY_ONE) {
            // calculate last layer time
            val lastLayerTime = intervalTime * animationGroupCount
            totalDuration += lastLayerTime
        }
        // Finds how long the page's exit phase lasts. Exit slots are grouped by slot number, and
        // each group ends at its start (interval × slot) plus its longest exit duration; the
        // latest end is taken. Example: interval 0.5s and slots 0, 1, 2 each with 1s exits end at
        // 1s, 1.5s and 2s, giving 2s.
        val animationStartTimeMap = exitOrder.entries
            .groupBy { it.value }
            .entries
            .sortedWith(EntryKeyComparator())
            .map { (value, layerIds) ->
                val startTime = intervalTime * value
                val maxLayerDuration = layerIds.map {
                    val exitDuration = layerAnimationInfo[it.key]?.exitElementEvaluator?.duration
                    startTime.plus(exitDuration)
                }.maxOrNull()
                    ?: MediaTime.ZERO
                maxLayerDuration
            }
            .maxOrNull()
            ?: MediaTime.ZERO
        // Exits begin early enough for the last one to end at totalDuration; with the numbers
        // above and a 5s total, exitStartTime is 3s.
        val exitStartTime = totalDuration.minus(animationStartTimeMap)
        return Context(
            isForEditorPreview = isForEditorPreview,
            collage = collage,
            entryOrder = entryOrder,
            exitOrder = exitOrder,
            layerAnimationInfo = layerAnimationInfo,
            totalDuration = totalDuration,
            exitStartTime = exitStartTime,
            pageAnimation = pageAnimation,
        )
    }

    /**
     * Creates an evaluator for every layer of the collage.
     *
     * @param isForEditorPreview Whether the animation is for editor preview or not
     * @param allowBlocking Whether blocking operations are allowed during animation creation
     * @param collage The collage containing all scraps to be animated
     * @param pageAnimation The page animation configuration to be applied
     * @return Evaluators keyed by layer id, null for layers without animation
     */
    fun createLayerEvaluators(
        isForEditorPreview: Boolean,
        allowBlocking: Boolean,
        collage: Collage,
        pageAnimation: PageAnimationModel
    ): Map<String, Evaluator?> {
        val result = mutableMapOf<String, Evaluator?>()
        val context = createContext(
            isForEditorPreview = isForEditorPreview,
            allowBlocking = allowBlocking,
            collage = collage,
            pageAnimation = pageAnimation
        )
        // Every scrap id gets a key in the result, with null for layers that have no entry, during
        // or exit evaluator.
        context.collage.scraps.forEach { scrap ->
            val evaluator = buildLayerEvaluator(context, scrap, context.isForEditorPreview)
            result[scrap.id] = evaluator
        }
        return result
    }

    /**
     * Builds an evaluator for a single layer based on its entry and exit animations.
     *
     * @param context The animation context containing shared data
     * @param scrap The scrap to build the evaluator for
     * @param isForEditorPreview Whether the evaluator is for editor preview or not
     * @return An evaluator that can be used to animate the layer, or null if the layer has no animation
     */
    private fun buildLayerEvaluator(
        context: Context,
        scrap: BaseScrapModel,
        isForEditorPreview: Boolean,
    ): Evaluator? {
        // A scrap without generated info throws IllegalStateException here instead of yielding a
        // partial sequence.
        val layerAnimationInfo = checkNotNull(context.layerAnimationInfo[scrap.id]) {
            "LayerAnimationInfo is not correctly generated for ${scrap.id}"
        }
        val entryEvaluator = layerAnimationInfo.entryElementEvaluator
        val duringEvaluator = layerAnimationInfo.duringElementEvaluator
        val exitEvaluator = layerAnimationInfo.exitElementEvaluator
        // A layer with no phase at all gets no evaluator and needs no order lookup.
        if (entryEvaluator == null && duringEvaluator == null && exitEvaluator == null) {
            return null
        }
        // The entry slot sets this layer's start offset; an id missing from entryOrder throws
        // IllegalStateException.
        val order = checkNotNull(context.entryOrder[scrap.id]) {
            "entryOrder is not correctly generated"
        }
        // Same interval rule as in createContext; both must agree, or the offsets here would not
        // line up with the page totals computed there.
        val intervalTime = when (context.pageAnimation.sequence?.type) {
            SequenceType.ONE_BY_ONE -> MediaTime.Second(context.pageAnimation.sequence?.interval ?: 0f)
            else -> MediaTime.ZERO
        }
        // Calculate the start time offset for this layer
        val startTimeOffset = intervalTime * order
        // Create a sequence evaluator that will combine all animation phases
        val sequenceEvaluator = SequenceEvaluator()

        // Phase 1: Entry Animation
        // Entry animation lasts for its configured duration (or 0 if no entry animation)
        val entryWrapped = when (entryEvaluator) {
            is ValueEvaluator -> FixedDurationEvaluator(startTimeOffset, entryEvaluator)
            null -> null
            else -> StartDelayEvaluator(startTimeOffset, entryEvaluator)
        }
        // A ValueEvaluator entry is wrapped in a FixedDurationEvaluator lasting the start offset,
        // and other entries in a StartDelayEvaluator delayed by it. With no entry, the sequence
        // begins with the during phase.
        if (entryWrapped != null)
            sequenceEvaluator.addEvaluators(entryWrapped)

        // Phase 2: During Animation
        // During animation lasts from end of entry to start of exit
        // If no exit animation, it lasts until the end of the entire sequence
        val exitStartTime: MediaTime
        // Layers without an exit hold their during phase until the page ends. Others start exiting
        // at the shared exitStartTime plus their exit slot times the interval, using slot 0 when
        // they have none.
        if (exitEvaluator == null) {
            exitStartTime = context.totalDuration
        } else {
            val exitOrder = context.exitOrder[scrap.id] ?: 0
            exitStartTime = context.exitStartTime + intervalTime * exitOrder
        }
        // A missing during animation is replaced by ValueEvaluator.DEFAULT so the phase still
        // fills the gap up to the exit.
        val realDuringEvaluator: Evaluator = if (duringEvaluator == null) ValueEvaluator.DEFAULT else duringEvaluator
        // During fills whatever time remains before the exit. Example: exitStartTime 3s, entry
        // slot 1 with interval 0.5s and a 1s entry give 3 − 0.5 − 1 = 1.5s.
        val duringDuration = exitStartTime - startTimeOffset - (entryEvaluator?.duration ?: MediaTime.ZERO)

        sequenceEvaluator.addEvaluators(FixedDurationEvaluator(duringDuration, realDuringEvaluator))

        // Phase 3: Exit Animation
        if (exitEvaluator != null) {
            // Initialize exit animation with the current state from previous phases
            exitEvaluator.setValues(
                sequenceEvaluator.scaleAt(exitStartTime),
                sequenceEvaluator.translationXAt(exitStartTime),
                sequenceEvaluator.translationYAt(exitStartTime),
                sequenceEvaluator.rotationAt(exitStartTime),
                sequenceEvaluator.alphaAt(exitStartTime)
            )

            // Add exit animation to the sequence
            // Exit animation starts when the during animation ends
            sequenceEvaluator.addEvaluators(
                FixedDurationEvaluator(context.totalDuration - exitStartTime, exitEvaluator)
            )
        }
        // Editor preview wraps the sequence in a LoopingEvaluator; otherwise the sequence is
        // returned as built.
        return if (isForEditorPreview) {
            LoopingEvaluator(sequenceEvaluator)
        } else {
            sequenceEvaluator
        }
    }

    /**
     * Binds one scrap so the zip callback can turn its evaluator triple and media duration into an
     * (id, LayerAnimationInfo) pair; an empty Opt leaves all three phases null.
     */
    private class LayerEvaluatorPairFactory(
        private val scrap: BaseScrapModel,
    ) {
        fun toLayerPair(
            it: Opt<Triple<Evaluator?, Evaluator?, Evaluator?>>,
            duration: MediaTime
        ): Pair<String, LayerAnimationInfo> {
            return scrap.id to LayerAnimationInfo(
                entryElementEvaluator = it.value?.first,
                duringElementEvaluator = it.value?.second,
                exitElementEvaluator = it.value?.third,
                mediaDuration = duration,
            )
        }

    }

    private class MediaDurationErrorHandler(
        private val scrap: BaseScrapModel
    ) {
        /**
         * Every error is logged first. Network errors then fall back to defaultDuration, and debug
         * or internal builds rethrow so the whole blocking load fails. Other builds fall back to
         * defaultDuration as well.
         */
        operator fun invoke(it: Throwable): SingleSource<out MediaTime> {
            logError("failed to get media duration for ${scrap.id}", throwable = it)
            return if (it is NetworkException) {
                Single.just(defaultDuration)
            } else if (AppEnvironment.AppAuthorities.isDebugOrInternal()) {
                Single.error(it)
            } else {
                Single.just(defaultDuration)
            }
        }
    }

    private class PairArrayToMap {
        companion object {
            /**
             * Zip results arrive as Array<Any>. filterIsInstance keeps the Pair elements, because
             * the generic arguments are erased at runtime. When two pairs share an id, toMap keeps
             * the later one.
             */
            operator fun invoke(result: Array<Any>): Map<String, LayerAnimationInfo> {
                return result
                    .filterIsInstance<Pair<String, LayerAnimationInfo>>()
                    .toMap()
            }
        }
    }
}
