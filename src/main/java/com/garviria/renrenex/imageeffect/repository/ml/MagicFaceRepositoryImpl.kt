/*
 * Turns a photo, a normalized face-center point and an effect name into a stylized bitmap by
 * posting a JSON request through a Retrofit service, and keeps the results in a bitmap cache
 * created under the in-painting effect type's cache directory. applyMagicFace builds a key from
 * the pixel hash, the face center and the effect name. It then either reads through the cache or,
 * when regeneration is forced, calls the service and writes the fresh result over the cached
 * entry. The list of effects comes from a JSON catalog embedded in the class, which Gson parses
 * lazily on first use.
 */
package com.garviria.renrenex.imageeffect.repository.ml

import android.content.Context
import android.graphics.Bitmap
import com.garviria.common.CBPointF
import com.garviria.util.android.ext.decodeBase64
import com.garviria.util.android.ext.encodeToBase64
import com.garviria.util.android.ext.pixelHash
import com.garviria.util.android.ext.scaleTo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import effectcache.MagicFaceCache
import effectcache.MagicFaceType
import effectcache.create
import com.garviria.util.file.FileStore as AndroidFileUtil
import com.garviria.util.json.buildJsonObject
import magicface.MagicFace
import magicface.MagicFaceService
import repository.MagicFaceRepository
import retrofit2.Retrofit

/**
 * An implementation of [MagicFaceRepository] that uses the [MagicFaceService]
 * to perform the actual API calls.
 */
class MagicFaceRepositoryImpl(
    context: Context,
    private val gson: Gson,
    asyncServerRetrofit: Retrofit,
    private val androidFileUtil: AndroidFileUtil
) : MagicFaceRepository {
    private val retrofit = asyncServerRetrofit
    /**
     * The service is created once for each repository instance from the injected Retrofit, so
     * every request uses that Retrofit's base URL and converters.
     */
    private val service = retrofit.create(MagicFaceService::class.java)

    private val effectType: MagicFaceType = MagicFaceType.InPainting

    /**
     * Kotlin runs property initializers in declaration order, so effectType must stay declared
     * above this line for cacheDirectory() to see a non-null value.
     */
    private val cache: MagicFaceCache<Bitmap> = MagicFaceCache
        .create(context, effectType.cacheDirectory(), androidFileUtil)

    /**
     * Every catalog entry has an empty thumbnail_url, so each one is rebuilt with a CDN path
     * derived from its effect name. For example, "magic_face_pop1" yields
     * thumb_magic_face_pop1.jpg. The other fields are copied as they are, and the catalog order is
     * kept.
     */
    override suspend fun getEffectsWithThumbnails(): List<MagicFace> = magicFaces.map {
        MagicFace(
            it.effectName,
            it.displayName,
            thumbnailUrl = "https://cdn.app.example/client/images/experiments/magic_effects/thumbnails/thumb_${it.effectName}.jpg",
            it.getBySubscription
        )
    }

    override suspend fun applyMagicFace(
        image: Bitmap,
        normalizedFaceCenter: CBPointF,
        effectName: String,
        forceRegenerate: Boolean,
    ): Bitmap {
        val cacheKey = buildCacheKey(image, normalizedFaceCenter, effectName)

        // Without forcing, the network call runs only as the compute lambda handed to
        // getOrCompute. With forcing, the service is called every time, and put stores the result
        // under the same key, replacing any earlier bitmap.
        return if (!forceRegenerate)
            cache.getOrCompute(cacheKey) {
                applyMagicFaceInternal(image, effectName, normalizedFaceCenter)
            }
        else
            applyMagicFaceInternal(image, effectName, normalizedFaceCenter)
                .also { cache.put(key = cacheKey, value = it) }
    }

    private suspend fun applyMagicFaceInternal(
        image: Bitmap,
        effectName: String,
        normalizedFaceCenter: CBPointF
    ): Bitmap {
        val res = service.applyMagicFace(
            buildJsonObject {
                // The key is hashed from the unscaled bitmap, while the server receives a copy
                // scaled to 1024 by 1024 and Base64-encoded.
                putValue("image_base64", image.scaleTo(1024, 1024, true).encodeToBase64(true))
                putValue("effect_name", effectName)
                putValue(
                    "normalized_face_rect_center",
                    "${normalizedFaceCenter.x},${normalizedFaceCenter.y}"
                )
            }
        )
        // The returned bitmap is decoded from the Base64 image field of the response.
        return res.image.decodeBase64()
    }

    private fun buildCacheKey(
        image: Bitmap,
        normalizedFaceCenter: CBPointF,
        effectName: String
    ) = "${image.pixelHash()}(${normalizedFaceCenter.x}, ${normalizedFaceCenter.y}) - $effectName"

    /**
     * The catalog is parsed on first access only. Gson returns null for empty JSON input, so the
     * elvis operator falls back to an empty list.
     */
    private val magicFaces by lazy {
        gson.fromJson<List<MagicFace>>(
            """
            [
              {
                "effect_name": "magic_face_festive5",
                "display_name": "Cozy Sweater",
                "thumbnail_url": "",
                "get_by_subscription": false
              },
              {
                "effect_name": "magic_face_festive3",
                "display_name": "Snowflakes",
                "thumbnail_url": "",
                "get_by_subscription": true
              },
              {
                "effect_name": "magic_face_festive1",
                "display_name": "Winter",
                "thumbnail_url": "",
                "get_by_subscription": true
              },
              {
                "effect_name": "magic_face_festive4",
                "display_name": "Pink Xmas",
                "thumbnail_url": "",
                "get_by_subscription": false
              },
              {
                "effect_name": "magic_face_festive2",
                "display_name": "Classic Xmas",
                "thumbnail_url": "",
                "get_by_subscription": true
              },
              {
                "effect_name": "magic_face_dreamy2",
                "display_name": "Astronaut",
                "thumbnail_url": "",
                "get_by_subscription": false
              },
              {
                "effect_name": "magic_face_dreamy1",
                "display_name": "Royalty1",
                "thumbnail_url": "",
                "get_by_subscription": true
              },
              {
                "effect_name": "magic_face_pop3",
                "display_name": "Royalty2",
                "thumbnail_url": "",
                "get_by_subscription": true
              },
              {
                "effect_name": "magic_face_dreamy3",
                "display_name": "Skyline",
                "thumbnail_url": "",
                "get_by_subscription": false
              },
              {
                "effect_name": "magic_face_pop4",
                "display_name": "Fireworks",
                "thumbnail_url": "",
                "get_by_subscription": false
              },
              {
                "effect_name": "magic_face_pop1",
                "display_name": "Colorful",
                "thumbnail_url": "",
                "get_by_subscription": true
              },
              {
                "effect_name": "magic_face_pop2",
                "display_name": "Pop Art",
                "thumbnail_url": "",
                "get_by_subscription": true
              },
              {
                "effect_name": "magic_face_pop5",
                "display_name": "Soft Pastel",
                "thumbnail_url": "",
                "get_by_subscription": false
              }
            ]
        """, object : TypeToken<List<MagicFace>>() {}.type
        ) ?: emptyList()
    }
}
