package magicface

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The back end's magic-face call: it paints the effect onto the face of the photo it is sent.
 */
interface MagicFaceService {
    @POST("v2/magic_face/")
    suspend fun applyMagicFace(@Body request: JsonObject): MagicFaceResponse
}

/** The painted photo, base64-encoded. */
data class MagicFaceResponse(
    @SerializedName("image")
    val image: String,
)
