/*
 * Models one animation phase as either a named preset with optional raw JSON parameters or a list
 * of property animations, with a type field recording which kind it is. Both subclasses compare by
 * content, and any spec can be checked through isValid, which passes it to a validator function
 * held elsewhere.
 */
package app.animation

import app.anchor.AnimationSpecValidatorHolder
import com.garviria.util.model.SerializableEnum
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

sealed class AnimationSpec private constructor(
    @SerializedName("type")
    private val animationType: SpecKind
) {
    /**
     * Kind tag stored in the type field; each constant carries the string it is written as.
     */
    enum class SpecKind(override val serializedValue: String) : SerializableEnum {
        PRESET("preset"),
        PROPERTIES("properties");
    }

    class PresetAnimationSpec(
        @SerializedName("identifier")
        val id: String,
        @SerializedName("params")
        val params: Map<String, JsonElement>?
    ) : AnimationSpec(SpecKind.PRESET) {

        /**
         * Presets are equal when identifier and params both match, except that a "none" preset
         * ignores params: "none" with params {a:1} equals "none" with null params.
         */
        override fun equals(other: Any?): Boolean {
            // A "none" preset also counts as equal to a missing spec
            if (id == "none") {
                if (other == null) {
                    return true
                }
                if (other !is PresetAnimationSpec) {
                    return false
                }

                return other.id == "none"
            }

            if (other !is PresetAnimationSpec) {
                return false
            }
            if (id != other.id) {
                return false
            }
            if (params != other.params) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            // Params are left out of the hash for "none", so two "none" presets that compare equal
            // whatever their params also hash the same.
            if (id == "none") return result
            result = 31 * result + (params?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "PresetAnimationSpec(" +
            "id=$id, " +
            "params=$params" +
            ")"
    }

    class PropertyAnimationSpec protected constructor() : AnimationSpec(SpecKind.PROPERTIES) {
        @SerializedName("animations")
        private lateinit var animations: List<Any>

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PropertyAnimationSpec) return false

            if (animations != other.animations) return false

            return true
        }

        override fun hashCode(): Int {
            return animations.hashCode()
        }

        override fun toString(): String =
            "PropertyAnimationSpec(" +
            "animations=$animations" +
            ")"
    }

    /**
     * The result depends entirely on the function currently stored in
     * AnimationSpecValidatorHolder; nothing in this class inspects the spec itself.
     */
    fun isValid(): Boolean = AnimationSpecValidatorHolder.validateAnimationSpec.invoke(this)
}
