package com.garviria.renrenex.editor.templatepicker.domain

/**
 * Simple pass-through mapper for boolean values
 */
internal object BooleanPassThroughMapper : (Boolean) -> Boolean {
    /**
     * Returns its input unchanged; same behavior as BooleanIdentityMapper.
     */
    override fun invoke(value: Boolean): Boolean = value
}
