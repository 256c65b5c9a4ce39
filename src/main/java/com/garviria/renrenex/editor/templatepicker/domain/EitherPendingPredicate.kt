package com.garviria.renrenex.editor.templatepicker.domain

import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.util.rxutil.Opt

/**
 * Predicate for checking if either size filter or frame option is present
 */
internal object EitherPendingPredicate : (Pair<Opt<SizeFilter>, Opt<FrameOption>>) -> Boolean {
    /**
     * True when at least one optional holds a value; false only when both the size filter and
     * frame option are empty.
     */
    override fun invoke(pair: Pair<Opt<SizeFilter>, Opt<FrameOption>>): Boolean {
        return pair.first.isPresent() || pair.second.isPresent()
    }
}
