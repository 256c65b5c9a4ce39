package imageanalysis

/**
 * Data access for the image_tag table of ImageAnalyzerDatabase (each photo's labels by model
 * version); nothing reads or writes the tags yet.
 */
interface ImageTagDao
