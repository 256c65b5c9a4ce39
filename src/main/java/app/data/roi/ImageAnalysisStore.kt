package app.data.roi

import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata

/**
 * Entry point for managing regions of interest (ROI) meta data records.
 */
interface ImageAnalysisStore {

    fun saveRecord(record: ImageRoiMetadata)

    fun deleteRecord(url: String)

    /**
     * Returns null when no record exists for the url.
     */
    fun findRecord(url: String): ImageRoiMetadata?

}
