/*
 * Describes a scrap's border as an immutable type, colour, shadow amount and optional texture. It
 * works out once, at construction, whether the border and the shadow should show. BorderType maps
 * to and from its JSON text, and the secondary constructor infers the type from colour, shadow and
 * texture when no type is given.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException

data class BorderModel(
    val type: BorderType = BorderType.NONE,
    val color: Int = 0,
    val shadow: Int = 0,
    val textureUrl: String? = null
) {

    /**
     * A stored value computed once: SOLID needs a non-zero colour or a texture, and PAPER_TEAR
     * needs a texture.
     */
    val isBorderEnabled = when (type) {
        BorderType.NONE -> false
        BorderType.SOLID -> !(color == 0 && textureUrl == null)
        BorderType.PAPER_TEAR -> textureUrl != null
    }

    val isShadowEnabled = shadow > 0

    enum class BorderType(val jsonValue: String) {
        NONE("none"),
        SOLID("solid"),
        PAPER_TEAR("paper_tear");

        companion object {
            fun fromJsonValue(str: String): BorderType {
                return when (str) {
                    NONE.jsonValue -> NONE
                    SOLID.jsonValue -> SOLID
                    PAPER_TEAR.jsonValue -> PAPER_TEAR
                    else -> NONE.also {
                        val error = DebugException("Unknown border type: $str")
                        logException(error, Logger.Level.ERROR, null)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The default border model.
         */
        @JvmField
        val DEFAULT = BorderModel(BorderType.NONE, 0, 0, null)
    }

    /**
     * Without an explicit type, any colour, shadow or texture gives SOLID. For example, color 0
     * with hasShadow true yields SOLID with shadow 1, so isBorderEnabled is false and
     * isShadowEnabled is true.
     */
    constructor(color: Int = 0, hasShadow: Boolean = false, textureUrl: String? = null, type: BorderType? = null) : this(
        type ?: when {
            // Default type is NONE if there is no border
            color == 0 && !hasShadow && textureUrl == null -> BorderType.NONE
            else -> BorderType.SOLID
        },
        color,
        if (hasShadow) 1 else 0,
        textureUrl
    )
}
