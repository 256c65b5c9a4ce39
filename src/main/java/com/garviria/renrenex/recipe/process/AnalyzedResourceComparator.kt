/*
 * Base comparator for processor resources; it gives subclasses an ImageAnalyzer fetched from
 * ServiceLocator on first use, not at construction.
 */
package com.garviria.renrenex.recipe.process

import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.util.ServiceLocator

/**
 * Abstract Comparator<ProcessorResource> that resolves ImageAnalyzer from ServiceLocator lazily.
 */
internal abstract class AnalyzedResourceComparator : Comparator<ProcessorResource> {
    /**
     * The lookup runs once, on the first read of analyzer, and later comparisons reuse that
     * result.
     */
    private val lazyAnalyzer = lazy { ServiceLocator.get(ImageAnalyzer::class.java) }
    protected val analyzer: ImageAnalyzer by lazyAnalyzer
}
