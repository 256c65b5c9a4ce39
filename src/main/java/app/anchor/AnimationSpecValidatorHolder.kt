/*
 * Holds one process-wide check for animation specs, which initialize must set before the check is
 * read.
 */
package app.anchor

import app.animation.AnimationSpec

object AnimationSpecValidatorHolder {

    /**
     * Reading this before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var validateAnimationSpec: (AnimationSpec) -> Boolean

    fun initialize(validateAnimationSpec: (AnimationSpec) -> Boolean) {
        this.validateAnimationSpec = validateAnimationSpec
    }
}
