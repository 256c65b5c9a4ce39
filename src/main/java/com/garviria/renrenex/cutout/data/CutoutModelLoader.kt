/*
 * Turns cutout input parameters into RxJava Singles. segment loads the source image through Glide
 * into a BitmapHolder, and prepare picks one cutout command from a mask file, clipping-path JSON,
 * stencil JSON or crop JSON. The JSON commands are parsed inside Single.fromCallable, so parsing
 * happens on subscription and any exception reaches the subscriber as an error. When none of the
 * inputs is present, prepare emits Cleared.
 */
package com.garviria.renrenex.cutout.data

import android.content.Context
import com.bumptech.glide.Glide
import com.garviria.common.CBCrop
import com.garviria.common.CBPath
import com.garviria.common.CBStencil
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import cutout.params.AutoCut
import cutout.params.Cleared
import cutout.params.CustomCrop
import cutout.params.CutoutCommand
import cutout.params.InputParameters
import cutout.params.ScissorCut
import cutout.params.StencilCut
import imagedecode.loadBitmap
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.translator.JsonConverter
import com.garviria.renrenex.util.FileImageLoader
import com.garviria.util.isNotNullOrEmpty
import io.reactivex.Single
import java.io.File

internal class CutoutModelLoader(
    private val context: Context,
    private val cbModelTranslator: JsonConverter
) : CutoutService {

    /**
     * True only for a non-null, non-empty string other than "[]", so an empty JSON array means
     * there is no clipping path. For example, "[]" gives false and "[{}]" gives true.
     */
    private fun String?.hasValidJson() =
        !(this == null || this.isEmpty() || this == "[]")

    private fun loadClippingPath(jsonClippingModel: String): Single<CutoutCommand> {
        // Deferring the parse until subscription keeps prepare itself cheap and lets the
        // subscriber's scheduler do the work.
        return Single.fromCallable { buildClippingPath(jsonClippingModel) }
    }

    private fun buildClippingPath(jsonClippingModel: String): CutoutCommand {
        val clippingPathModel = cbModelTranslator.fromJson(
            jsonClippingModel,
            ClippingPathModel::class.java
        )
        // A model with no points becomes CBPath.INVALID_PATH rather than a CBPath built from an
        // empty list.
        val path = if (clippingPathModel.points().isEmpty()) {
            CBPath.INVALID_PATH
        } else {
            CBPath(clippingPathModel.mutablePoints())
        }
        return ScissorCut(path)
    }

    private fun loadCrop(jsonCrop: String): Single<CutoutCommand> {
        return Single.fromCallable { buildCrop(jsonCrop) }
    }

    private fun buildCrop(jsonCrop: String): CutoutCommand {
        val crop = cbModelTranslator.fromJson(
            jsonCrop,
            CBCrop::class.java
        )
        return CustomCrop(false, 1.0f, crop)
    }

    private fun loadMask(maskPath: String): Single<CutoutCommand> {
        // The mask is decoded with the IMAGE_WIDTH_LIMIT_MASK width limit, and the decoded image
        // is wrapped as an AutoCut command.
        return FileImageLoader.loadImage(File(maskPath), IMAGE_WIDTH_LIMIT_MASK, context)
            .map { AutoCut(it) }
    }

    private fun loadStencil(
        jsonStencil: String
    ): Single<CutoutCommand> {
        return Single.fromCallable { buildStencil(jsonStencil) }
    }

    private fun buildStencil(jsonStencil: String): CutoutCommand {
        val stencil = cbModelTranslator.fromJson(
            jsonStencil,
            CBStencil::class.java
        )
        return StencilCut(stencil)
    }

    override fun segment(inputParameters: InputParameters): Single<out DataHolder<*>> {
        // A null imageUrl fails straight away with an error Single, and no Glide request is made.
        val imageUrl = inputParameters.imageUrl
            ?: return Single.error(IllegalArgumentException("Input imageUrl is null"))
        // The Glide load runs inside map, so it starts on subscription and not when segment is
        // called.
        return Single.just(imageUrl)
            .map { url ->
                val requestManager = Glide.with(context)
                val bitmap = requestManager
                    .loadBitmap(url)
                BitmapHolder(bitmap)
            }
    }

    // A mask wins over a clipping path, which wins over a stencil, which wins over a crop.
    override fun prepare(
        inputParameters: InputParameters
    ): Single<CutoutCommand> {
        // Each !! follows a check on the same field in its branch condition. Only the clipping
        // path uses hasValidJson; a stencil or crop string of "[]" still passes isNotNullOrEmpty
        // and is parsed.
        return when {
            inputParameters.maskUrl.isNotNullOrEmpty() ->
                loadMask(inputParameters.maskUrl!!)
            inputParameters.jsonClippingModel.hasValidJson() ->
                loadClippingPath(inputParameters.jsonClippingModel!!)
            inputParameters.jsonStencil.isNotNullOrEmpty() ->
                loadStencil(inputParameters.jsonStencil!!)
            inputParameters.jsonCrop.isNotNullOrEmpty() ->
                loadCrop(inputParameters.jsonCrop!!)
            else -> Single.just(Cleared)
        }
    }

    companion object {
        /**
         * Width limit, 1024, passed to FileImageLoader when decoding a mask.
         */
        private const val IMAGE_WIDTH_LIMIT_MASK = 1024
    }
}
