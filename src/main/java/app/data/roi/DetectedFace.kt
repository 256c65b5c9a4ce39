/*
 * Holds one detected face of a photo, tied to that photo by parentUrl; groupId is mutable, set
 * outside the constructor and starts at 0.
 */
package app.data.roi

internal class DetectedFace(

    val parentUrl: String,

    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,

    val blurinessScore: Float,

    val smileProb: Float,
    val eyeOpenProb: Float,
    val horizontalRotationDegree: Float,
    val verticalRotationDegree: Float
) {
    var groupId: Int = 0

    companion object
}
