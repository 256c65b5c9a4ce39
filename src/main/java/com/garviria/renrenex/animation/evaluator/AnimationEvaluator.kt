package com.garviria.renrenex.animation.evaluator

/**
 * What an animation definition hands back: the evaluator of one scrap's animation.
 */
typealias AnimationEvaluator = Evaluator
