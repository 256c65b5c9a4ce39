package com.garviria.renrenex.model.recipe

import android.os.Parcelable

/**
 * A [RecipeInstruction] represents one step of a [Recipe].
 */
sealed class RecipeInstruction : Parcelable {
    /**
     * Fixed per subclass regardless of field values. Among the subclasses shown, only the style
     * transfer photo selection is true.
     */
    abstract val isInteractive: Boolean
}
