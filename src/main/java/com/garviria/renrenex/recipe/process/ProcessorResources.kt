package com.garviria.renrenex.recipe.process

import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import java.util.Collections
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Represents a collection of [ProcessorResource] objects with methods to manage and
 * retrieve resources before processing tasks in the pipeline.
 *
 * This class provides functionality to add resources, sort them based on [Priority],
 * and retrieve them, optionally filtered by their content type.
 *
 * @param resources A mutable list of [ProcessorResource] objects representing the resources to be processed.
 *
 * @property contentTypeMap Keeps track of resource content types.
 * @property resources The mutable list of the provided resources.
 */
class ProcessorResources private constructor(
    private val resources: MutableList<ProcessorResource>,
) {
    /**
     * Add a single resource.
     */
    fun addResource(resource: ProcessorResource) {
        resources.add(resource)
    }

    /**
     * Merge all resources from another instance.
     */
    fun addAllResources(resources: ProcessorResources) {
        // Only references are copied, and the other instance keeps its own resources.
        this.resources.addAll(resources.resources)
    }

    /**
     * Compare two [ProcessorResources] objects by their underlying resource lists.
     * Two `ProcessorResources` objects are considered equal if they contain the
     * same list of [ProcessorResource] objects in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProcessorResources) return false

        // The comparison is order-sensitive and ignores contentTypeMap and its flag.
        if (resources != other.resources) return false

        return true
    }

    /**
     * Removes all [ProcessorResource] objects from the collection.
     * This clears all resources from the internal list.
     */
    fun clear() {
        resources.clear()
    }

    /**
     * Returns a snapshot of all resources sorted using the given [priority],
     * and clears the internal list.
     */
    fun takeAllSorted(priority: Priority = Priority.Default): List<ProcessorResource> {
        // The sort is in place and stable, so resources that compare equal keep their insertion
        // order. Clearing afterwards hands each resource to a caller only once.
        resources.sortWith(priority.comparator)
        val snapshot = resources.toList()
        resources.clear()
        return snapshot
    }

    /**
     * Generates a hash code for this object based on the underlying list of resources.
     */
    override fun hashCode(): Int {
        // This matches equals, but it changes whenever the list is mutated.
        return resources.hashCode()
    }

    /**
     * Checks whether the underlying resource list is empty.
     */
    fun isEmpty(): Boolean {
        return resources.isEmpty()
    }

    /**
     * Returns a string representation of this object, including all underlying resources.
     */
    override fun toString(): String {
        return "ProcessorResources(resources=$resources)"
    }

    /**
     * A mutable map that stores the content type of each resource.
     * Used for filtering resources without calling [ElroDor.Companion.resourcerManager].load() again to check content type.
     */
    private val contentTypeMap = Collections.synchronizedMap(mutableMapOf<String, MediaContentType>())
    private var contentTypeMapGenerated = false

    /**
     * Resolves the content type of every resource's scrap URL once and stores it in [contentTypeMap].
     */
    private suspend fun generateContentTypeMap() {
        // The map is built only once, on the first pick or pickAll. Resources added after that are
        // never looked up, so their limitation receives a null content type.
        if (contentTypeMapGenerated) return

        val resourcerManager = ElroDor.newResourcerManager()
        // supervisorScope keeps one failed load from cancelling the others. A URL whose load
        // failed stays out of the map, and the flag is still set.
        supervisorScope {
            resources
                .mapNotNull { resource ->
                    resource.scrapUrl?.let { url ->
                        when (resource.scrap) {
                            is VideoScrapModel -> {
                                // set video's content type directly
                                contentTypeMap[url] = MediaContentType.Mp4
                                // Videos get no load job, so mapNotNull drops them and only real
                                // jobs are joined.
                                null
                            }

                            else ->
                                // launch each resource as a job
                                launch {
                                    // Each non-video URL is loaded in its own coroutine, so loads
                                    // run concurrently. The map is synchronized because these jobs
                                    // write to it at the same time.
                                    val request = resourcerManager.load(url)
                                    val contentType = request.load()
                                    contentTypeMap[url] = contentType
                                }
                        }
                    }
                }.forEach { it.join() }
        }
        // This is set only after every load job has been joined. If the call is cancelled first,
        // the flag stays false and the next pick tries again.
        contentTypeMapGenerated = true
    }

    /**
     * Retrieves and optionally removes the resource from the collection that is sorted
     * by the provided [priority] (default: [Priority.Default]) and satisfies the optional [limitation].
     *
     * @param remove Whether to remove the retrieved resource from the collection.
     * @param priority The sorting strategy to determine the priority of the retrieved resource.
     * @param limitation A filter to match conditions of the resource.
     * @return The first [ProcessorResource] matching the criteria, or `null` if no such resource exists.
     */
    suspend fun pick(
        remove: Boolean = true,
        priority: Priority = Priority.Default,
        limitation: ((ProcessorResource, MediaContentType?) -> Boolean)? = null,
    ): ProcessorResource? {
        // early return if there is no resource
        if (resources.isEmpty()) return null

        // go through all resources to generate contentTypeMap
        generateContentTypeMap()

        // try to pick for the best
        return resources
            .filter { limitation?.invoke(it, contentTypeMap[it.scrapUrl]) ?: true } // filter by content type
            .sortedWith(priority.comparator) // sort by priority
            .firstOrNull() // pick the best
            ?.apply { // remove from resources if enabled
                // Removal matches by equals, so only the first equal element is removed.
                if (remove) resources.remove(this)
            }
    }

    /**
     * Help to pick only an unused resources.
     *
     * @param priority The sorting strategy to determine the priority of the retrieved resource.
     * @return The first [ProcessorResource] matching the criteria, or `null` if no such resource exists.
     */
    suspend fun pickUnused(priority: Priority = Priority.Default): ProcessorResource? {
        // The default remove = true applies, so the picked resource is always removed.
        return pick(
            priority = priority,
            limitation = UnusedResourceFilter.unusedFilter,
        )
    }

    /**
     * Retrieves and optionally removes all resources from the collection that satisfy
     * the optional [limitation].
     *
     * @param remove Whether to remove the resources from the collection.
     * @param priority The sorting strategy to determine the priority of the retrieved resources.
     * @param atMost The maximum number of resources to return; all matching resources if `null`.
     * @param limitation A filter to match conditions of the resources.
     * @return A list of all [ProcessorResource] matching the criteria, or an empty list if no such resources exist.
     */
    suspend fun pickAll(
        remove: Boolean = true,
        priority: Priority = Priority.Default,
        atMost: Int? = null,
        limitation: ((ProcessorResource, MediaContentType?) -> Boolean)? = null,
    ): List<ProcessorResource> {
        // early return if there is no resource
        if (resources.isEmpty()) return emptyList()

        // go through all resources to generate contentTypeMap
        generateContentTypeMap()

        // create candidates
        val candidates = resources
            .filter { limitation?.invoke(it, contentTypeMap[it.scrapUrl]) ?: true } // filter by content type
            .sortedWith(priority.comparator) // sort by priority
            .reversed() // reverse the sorted order
            .take(atMost ?: resources.size) // take at most N
        // remove from resources if enabled
        if (remove) candidates.forEach { resources.remove(it) }

        // Candidates are in reverse priority order, the opposite of pick. With atMost = 2 over
        // sorted [a, b, c], this returns [c, b].
        return candidates
    }

    /**
     * Returns the number of resources in the collection that satisfy the optional [limitation].
     * If no [limitation] is provided, the total number of resources is returned.
     *
     * @param limitation A filter to apply when counting resources.
     * @return The count of resources that match the criteria.
     */
    fun countResources(
        limitation: ((ProcessorResource, MediaContentType?) -> Boolean)?,
    ): Int {
        // This does not resolve content types. Before the first pick or pickAll, the limitation
        // always receives null.
        return resources
            .filter { limitation?.invoke(it, contentTypeMap[it.scrapUrl]) ?: true }
            .size
    }

    /**
     * Defines the sorting order for resources based on whether their associated
     * scraps have an ROI or not.
     *
     * @property Default Sorts only by the z-order in the [ResourceZOrderComparators.comparator].
     * @property WithROI Sorts high priority for resources having an ROI.
     * @property WithoutROI Sorts high priority for resources not having an ROI.
     */
    enum class Priority {
        Default,
        WithROI,
        WithoutROI,
        ;

        /**
         * Provides a comparator based on the current priority. The comparator determines
         * the ordering rules for collections of [ProcessorResource] objects, using conditions
         * such as zOrderComparator and priority settings like [WithROI] or [WithoutROI].
         */
        val comparator: Comparator<ProcessorResource>
            get() = when (this) {
                Default -> ResourceZOrderComparators.comparator
                WithROI -> CacheAwareComparator().then(
                    ResourceZOrderComparators.comparator,
                )

                // Only the ROI ordering is reversed. The z-order tie-break stays ascending.
                WithoutROI -> CacheAwareComparator().reversed().then(
                    ResourceZOrderComparators.comparator,
                )
            }
    }

    companion object {
        /**
         * Creates a [ProcessorResources] instance from a given list of [ProcessorResource] objects.
         * If no list is provided, an empty [ProcessorResources] object is created.
         *
         * @param resources The list of [ProcessorResource] objects to initialize the instance with.
         * @return A new instance of [ProcessorResources] containing the provided resources.
         */
        fun fromList(
            resources: List<ProcessorResource> = mutableListOf(),
        ): ProcessorResources {
            // The list is copied, so later changes never touch the caller's list.
            return ProcessorResources(resources.toMutableList())
        }
    }
}
