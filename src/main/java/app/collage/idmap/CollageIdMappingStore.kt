/*
 * Declares storage of local-to-cloud collage id pairs, with lookup by either id, where lookups may
 * return null.
 */
package app.collage.idmap

interface CollageIdMappingStore {
    fun findByLocalId(localCollageId: Long): CollageIdMapping?

    fun findByCloudId(cloudCollageId: Long): CollageIdMapping?

    fun deleteByCloudId(cloudCollageId: Long)

    fun getAllMappings(): List<CollageIdMapping>

    fun insertMapping(collageIdMapping: CollageIdMapping)
}
