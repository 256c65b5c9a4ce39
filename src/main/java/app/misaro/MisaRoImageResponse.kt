/*
 * Reply to a style transfer request: the output image as a Base64 string, plus a face count.
 */
package app.misaro

import com.google.gson.annotations.SerializedName as JsonKey

class MisaRoImageResponse(

        @field:JsonKey("stylized_image_b64")
        val stylizedImageB64: String,
        @field:JsonKey("total_detected_faces")
        val totalDetectedFaces: Int
)
