/*
 * Describes a collage background as a source url with a tiling flag, a placement transform, and an
 * optional size, color and effect list. The background's kind is derived from the url and the
 * tiling flag, and the url test takes priority. Equality and hashing cover every field except
 * effects, so two backgrounds that differ only in effects are equal and hash alike. The companion
 * object supplies preset instances and small factories built on the same constructor.
 */
package com.garviria.renrenex.model.collage

import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import ui.color.ArgbColor

data class Background(
    val url: String,
    val isTile: Boolean = false,

    var transformation: BackgroundTransformation = BackgroundTransformation(),

    val size: CBSizeF? = null,
    val color: ArgbColor? = null,

    val effects: List<ImageEffect>? = null
) {

    private val isColorUrl: Boolean
        get() = url.startsWith("com.garviria.RenreNex" +
                ".Background.startercolor", true)
                || url.contains("color://")

    enum class BackgroundType {
        Image,
        Pattern,
        Color
    }

    val type: BackgroundType
        get() {
            return when {
                isColorUrl -> BackgroundType.Color
                !isTile -> BackgroundType.Image
                else -> BackgroundType.Pattern
            }
        }

    // Effects are left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as Background
        if (url != other.url) return false
        if (isTile != other.isTile) return false
        if (transformation != other.transformation) return false
        if (size != other.size) return false
        if (color != other.color) return false
        return true
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, so backgrounds that are equal but differ in
        // effects still hash the same.
        var result = url.hashCode()
        result = 31 * result + isTile.hashCode()
        result = 31 * result + transformation.hashCode()
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (size?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Exposed to Java as static fields rather than through companion getters.
         */
        @JvmField
        val empty = Background("EMPTY_URL")

        @JvmField
        val transparent = Background(
            url = "color://#00000000",
            isTile = true
        )

        /**
         * The type follows fallbackUrl, not color: with a non-color url and isTile false, the
         * result reports Image even though a color is set.
         */
        fun fromColor(
            color: Int,
            fallbackUrl: String
        ): Background {
            return Background(
                url = fallbackUrl,
                isTile = false,
                color = ArgbColor.of(color)
            )
        }

        fun lightGray(): Background {
            return Background(
                "color://#F5F5F5",
                true
            )
        }

        /**
         * Tiled, so the result is a Pattern unless the url itself is a color url.
         */
        fun fromUrl(url: String): Background {
            return Background(
                url = url,
                isTile = true
            )
        }

        fun isNotColor(background: Background): Boolean {
            return background.type != BackgroundType.Color
        }
    }
}
