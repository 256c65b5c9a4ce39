package com.garviria.renrenex.editor.templatepicker.domain

/**
 * Identity mapper for boolean values
 */
internal object BooleanIdentityMapper : (Boolean) -> Boolean {
    /**
     * Returns its input unchanged; same behavior as BooleanPassThroughMapper.
     */
    override fun invoke(boolean: Boolean): Boolean = boolean
}
