/*
 * Splits a batch delete into failed collages with causes and succeeded ids.
 */
package collage3

import app.cloud.CloudCollageId

data class CollageDeleteResult(
    val failedCollages: List<CollageFailure>,
    val successCollages: List<CloudCollageId>,
)
