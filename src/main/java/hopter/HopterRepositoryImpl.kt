/*
 * Implements HopterRepository over Retrofit. Each call wraps its bitmaps in the API input model,
 * posts it to one hopter endpoint, and maps the model output back to app types. The segment path
 * turns every returned instance into an ImageSegment with its box and decoded mask, and the remove
 * path decodes the filled image. The Koin module at the end binds a single instance built on the
 * pcRetrofit client.
 */
package hopter

import android.graphics.Bitmap
import android.graphics.RectF
import app.segmentation.ImageSegment
import com.garviria.api.ml.hopter.model.input.RemoveObjectInput
import com.garviria.api.ml.hopter.model.input.SingleImageInput
import com.garviria.api.ml.hopter.model.prediction.ModelOutput
import com.garviria.api.ml.hopter.model.prediction.RemoveObjectResult
import com.garviria.api.ml.hopter.model.prediction.SegmentationResult
import network.ApiClients
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/** The back end's hopter endpoints; images travel as base64 in JSON (the models' own adapters). */
interface HopterApi {
    @POST("v1/hopter/segmentation")
    suspend fun segment(@Body input: SingleImageInput): ModelOutput<SegmentationResult>

    @POST("v1/hopter/remove_object")
    suspend fun removeObject(@Body input: RemoveObjectInput): ModelOutput<RemoveObjectResult>
}

class HopterRepositoryImpl(retrofit: Retrofit) : HopterRepository {
    private val api = retrofit.create(HopterApi::class.java)

    override suspend fun segment(image: Bitmap): List<ImageSegment> {
        // hasAlpha follows the bitmap itself, and a null output gives an empty list, not an error.
        val result = api.segment(SingleImageInput.create(image, hasAlpha = image.hasAlpha())).output
            ?: return emptyList()
        // bbox is [left, top, right, bottom] in the input image's pixels.
        return result.instances.map {
            val box = it.boundingBox
            ImageSegment(
                label = it.classLabel,
                confidence = it.confidence,
                boundingBox = RectF(box[0], box[1], box[2], box[3]),
                mask = it.mask.toBitmap()
            )
        }
    }

    override suspend fun removeObject(image: Bitmap, objectMask: Bitmap): Bitmap {
        // Unlike segment, a null output here throws IllegalStateException, as there is no image to
        // return.
        val result = api.removeObject(RemoveObjectInput(image, objectMask)).output
            ?: error("remove_object returned no image")
        return result.image.toBitmap()
    }
}

/** Koin: the repository over the app's API host (pcRetrofit). */
val hopterModule = module {
    single<HopterRepository> { HopterRepositoryImpl(get(ApiClients.pcRetrofit)) }
}
