/*
 * Results carry either only an image URL or the URL plus its ImageLabel list.
 */
package com.garviria.renrenex.imageanalyzer

sealed class AnalysisResult {
    class UnlabeledResult(private val url: String) : AnalysisResult()
    class LabeledResult(private val url: String, val labels: List<ImageLabel>) : AnalysisResult()
}
