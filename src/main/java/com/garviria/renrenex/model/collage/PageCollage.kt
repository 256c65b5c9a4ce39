/*
 * Pairs a collage copy with a string page id. create draws a random UUID as the id, while copy
 * keeps the same id. Equality needs the same id and an equal base collage; hashing uses the id
 * alone, which stays consistent with that.
 */
package com.garviria.renrenex.model.collage

import java.util.UUID

/**
 * The data model for a page, identified by its page id.
 */
class PageCollage(
    val pageId: String,
    collage: Collage
) : Collage(collage) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageCollage) return false
        if (pageId != other.pageId) return false
        if (!super.equals(other)) return false
        return true
    }

    override fun hashCode() = pageId.hashCode()

    override fun copy(): PageCollage {
        return PageCollage(pageId, this)
    }

    companion object {
        fun create(collage: Collage): PageCollage {
            val pageId = UUID.randomUUID().toString()
            return PageCollage(pageId, collage)
        }
    }
}
