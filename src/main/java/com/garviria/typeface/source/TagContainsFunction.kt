/*
 * Predicate that is true when a published tag-id list contains the tag it was built with.
 */
package com.garviria.typeface.source

internal class TagContainsFunction(
    private val tagId: Long
) : Function1<List<Long>, Boolean> {

    override fun invoke(
        tagIds: List<Long>
    ): Boolean {
        return tagIds.contains(tagId)
    }
}
