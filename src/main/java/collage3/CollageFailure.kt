/*
 * Pairs a cloud collage id with the exception recorded for it.
 */
package collage3

import app.cloud.CloudCollageId

class CollageFailure(
    val cloudCollageId: CloudCollageId,
    val error: Throwable,
) {

}
